/*
 * Inherits all provider logic; its class name scopes bulk updates.
 */
package com.veldavel.xwidget_pro.appwidget;

public class XWidgetMain4x3 extends XWidgetMain1x1 {

}
