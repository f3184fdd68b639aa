/*
 * Empty final class with no fields or methods; it holds no constants.
 */
package com.veldavel.xwidget_pro;

public final class AppConstants {
}
