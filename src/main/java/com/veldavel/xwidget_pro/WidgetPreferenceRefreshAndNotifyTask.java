/*
 * Runnable that reloads the settings of the given preference's widgetInfo and then calls
 * resumeCores on it. Because of that order, the cores resume only after the settings have been
 * loaded.
 */
package com.veldavel.xwidget_pro;

/**
 * 此Task触发widgetInfo的loadSettings方法和resumeCores方法
 *
 */
class WidgetPreferenceRefreshAndNotifyTask implements Runnable {
    final WidgetPreference preference;

    WidgetPreferenceRefreshAndNotifyTask(WidgetPreference _prefer) {
        this.preference = _prefer;
    }

    /**
     * 触发widgetInfo的loadSettings方法和resumeCores方法
     */
    @Override
    public void run() {
        this.preference.widgetInfo.loadSettings();
        this.preference.widgetInfo.resumeCores();
    }
}
