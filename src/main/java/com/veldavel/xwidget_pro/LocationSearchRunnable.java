/*
 * Fetches autocomplete location results for the activity's search keyword in its fallback language
 * and parses them into a JSON array. It then posts LocationResultRunnable to the activity's
 * handler, after a failure as well as after success.
 */
package com.veldavel.xwidget_pro;

import android.os.Looper;

import com.veldavel.xwidget_pro.util.HttpUtils;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

class LocationSearchRunnable implements Runnable {
	
	final XWeatherChangeLocationActivity activity;
			
	LocationSearchRunnable(final XWeatherChangeLocationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		// Reset first so that a failed fetch or parse leaves null, which the result step shows as
		// a not-found entry.
		activity.weatherJsonArray = null;
		try {
			final String path = "http://api.accuweather.com/locations/v1/cities/autocomplete.json?q=" + 
	      URLEncoder.encode(activity.searchKeyword) + "&apikey=YOUR_ACCUWEATHER_API_KEY&language=" + activity.fallbackLanguage;
	      final String jsonstr = HttpUtils.fetchString(path, 10);
	      activity.weatherJsonArray = new JSONArray(jsonstr);
		} catch(IOException e) {
			e.printStackTrace();
		} catch(JSONException e) {
      e.printStackTrace();
		}
		activity.handler.post(new LocationResultRunnable(this));
	}
}
