/*
 * Runnable that reaches the widgetInfo through the WidgetPreference it was given and calls
 * loadSettings on it. It keeps no other state.
 */
package com.veldavel.xwidget_pro;

/**
 * 此Task触发widgetInfo的loadSettings方法
 *
 */
class WidgetPreferenceRefreshTask implements Runnable {
    final WidgetPreference preference;

    WidgetPreferenceRefreshTask(WidgetPreference _prefer) {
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
