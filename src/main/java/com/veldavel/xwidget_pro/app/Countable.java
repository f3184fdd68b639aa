/*
 * Declares one method for types that report an integer index.
 */
package com.veldavel.xwidget_pro.app;

public interface Countable {
    int getIndex();
}
