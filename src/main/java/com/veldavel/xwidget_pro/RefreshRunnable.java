/*
 * Runs updateForecastList on the activity that the given WeatherFetchTask holds.
 */
package com.veldavel.xwidget_pro;

class RefreshRunnable implements Runnable {
    final WeatherFetchTask holder;

    RefreshRunnable(WeatherFetchTask holder) {
        this.holder = holder;
    }

    public void run() {
        this.holder.activity.updateForecastList();
    }
}
