/*
 * Updates the main weather screen when a "weathercoreUpdated" broadcast arrives: it sets the city
 * header to the fullCityName template value and refreshes the weather display. Any other action is
 * ignored.
 */
package com.veldavel.xwidget_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

class WeatherUpdateReceiver extends BroadcastReceiver {
    final XWeatherMainActivity activity;

    WeatherUpdateReceiver(XWeatherMainActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.veldavel.xwidget_pro.weathercoreUpdated")) {
            ((TextView)this.activity.findViewById(R.id.text_city)).setText(this.activity.getTemplateValue("fullCityName"));
            this.activity.refreshWeather();
        }

    }
}
