/*
 * When run, scrolls the main activity's layout_scroll view back to its top-left origin (0, 0).
 */
package com.veldavel.xwidget_pro;

class ScrollToTopTask implements Runnable {
    final XWeatherMainActivity activity;

    ScrollToTopTask(XWeatherMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.findViewById(R.id.layout_scroll).scrollTo(0, 0);
    }
}
