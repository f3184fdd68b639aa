/*
 * Runnable holding one WidgetPreference. When run, it calls loadSettings on that preference's
 * widgetInfo and does nothing else.
 */
package com.veldavel.xwidget_pro;

/**
 * 此Task触发widgetInfo的loadSettings方法
 *
 */
class WidgetPreferenceReloadTask implements Runnable {
    final WidgetPreference preference;

    WidgetPreferenceReloadTask(WidgetPreference _prefer) {
        this.preference = _prefer;
    }

    /**
     * 触发widgetInfo的loadSettings方法
     */
    @Override
    public void run() {
        this.preference.widgetInfo.loadSettings();
    }
}
