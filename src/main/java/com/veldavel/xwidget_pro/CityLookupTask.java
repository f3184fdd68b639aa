/*
 * Looks up a city by GPS coordinates or, without them, by the caller's IP. It fetches the
 * response, parses it into the activity's weatherJson, and posts CityListUpdater to the activity's
 * handler to show the result. It must run on a thread that has no Looper yet, because
 * Looper.prepare throws otherwise.
 */
package com.veldavel.xwidget_pro;

import android.os.Looper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.veldavel.xwidget_pro.core.WeatherCore;
import com.veldavel.xwidget_pro.util.HttpUtils;

class CityLookupTask implements Runnable {
    final XWeatherChangeLocationActivity activity;
    final boolean byGps;
    final String query;

    CityLookupTask(XWeatherChangeLocationActivity activity, boolean byGps, String query) {
        this.activity = activity;
        this.byGps = byGps;
        this.query = query;
    }

    public void run() {
        Looper.prepare();
        String url;
        if (this.byGps) {
            XWLib.isSimplifiedChineseLocale();
            // The query replaces #gps#; GpsLocationCallback passes it as "latitude,longitude".
            url = "http://www.city-lookup.example/weather/findcitybygps.php?gps=#gps#&lang=#lang#".replace("#gps#", this.query);
        } else {
            XWLib.isSimplifiedChineseLocale();
            url = "http://www.city-lookup.example/weather/findcitybyip.php?lang=#lang#";
        }

        WeatherCore core = (WeatherCore)this.activity.getCore();
        if (core != null) {
            // The language comes from the weather core, and "en" is used when there is no core.
            url = url.replace("#lang#", core.lang);
        } else {
            url = url.replace("#lang#", "en");
        }

        String response = null;
        // Cleared before fetching, so a failed or unparsable response leaves it null and the
        // updater shows no entry.
        this.activity.weatherJson = null;

        // On IOException the response stays null, so weatherJson stays cleared.
        try {
            response = HttpUtils.fetchString(url, 10);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && !"".equals(response)) {
            try {
                this.activity.weatherJson = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Posted whatever the outcome, so the progress dialog is dismissed on failure too.
        this.activity.handler.post(new CityListUpdater(this));
    }
}
