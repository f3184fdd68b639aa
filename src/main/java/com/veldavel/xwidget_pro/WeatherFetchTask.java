package com.veldavel.xwidget_pro;

import com.veldavel.xwidget_pro.core.WeatherCore;

/**
 * Runs on a worker thread: reads the core's cached weather into its labels, then posts
 * RefreshRunnable to rebuild the forecast list on the UI thread.
 */
class WeatherFetchTask implements Runnable {
    final XWeatherMainActivity activity;

    WeatherFetchTask(XWeatherMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        WeatherCore core = (WeatherCore)this.activity.getCore();
        if (core != null) {
            core.fetchWeather();
        }
        this.activity.handler.post(new RefreshRunnable(this));
    }
}
