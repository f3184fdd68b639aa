/*
 * Inherits all provider logic; its class name scopes bulk updates.
 */
package com.veldavel.xwidget_pro.appwidget;

public class XWidgetMain1x5 extends XWidgetMain1x1 {

}
