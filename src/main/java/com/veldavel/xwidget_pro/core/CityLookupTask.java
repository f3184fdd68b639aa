/*
 * Finds the weather core's city on a worker thread. It fetches the query URL and can pass that
 * answer, as an IP address, into an AccuWeather location lookup, then parses the JSON into the
 * core's city code and names. It then writes the city fields as core properties, calls
 * saveCityPrefs, fetches the weather for that city and asks the main thread to redraw.
 */
package com.veldavel.xwidget_pro.core;

import android.os.Looper;
import android.util.Log;

import com.veldavel.xwidget_pro.util.HttpUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class CityLookupTask implements Runnable {
	final WeatherCore owner;
	final String query;
	final boolean useIpLookup;

	CityLookupTask(WeatherCore owner, String query, boolean useIpLookup) {
		this.owner = owner;
		this.query = query;
		this.useIpLookup = useIpLookup;
	}

	@Override
	public void run() {
		// prepare lets Handlers be created on this worker thread; the thread ends when done.
		Looper.prepare();
		String response = "";
		try {
			response = HttpUtils.fetchString(query, 3);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// With IP lookup on, the first response is taken as the device's IP address and placed,
		// with the core's language, into the location URL.
		if (this.useIpLookup)
			try {
				response = HttpUtils.fetchString("http://api.accuweather.com/locations/v1/cities/ipaddress.json?q=#ip#&details=true&apikey=YOUR_ACCUWEATHER_API_KEY&language=#lang#".replace("#lang#", this.owner.lang).replace("#ip#", response), 3);
			} catch (IOException e) {
				e.printStackTrace();
			}
		// An empty response or bad JSON leaves the city fields as they were, so an earlier city
		// code survives a failed lookup.
		JSONObject jsonObject;
		if (response != null && !"".equals(response)) {
			try {
				jsonObject = new JSONObject(response);
				this.owner.cityCode = jsonObject.optString("Key");
				this.owner.cityName = jsonObject.optString("LocalizedName");
				this.owner.displayCityName = this.owner.cityName;
				this.owner.fullCityName = "";

				// fullCityName is built from country, then administrative area, then city. China,
				// Guangdong and Guangzhou give "China,Guangdong,Guangzhou", and an area equal to
				// the city is skipped, so Beijing gives "China,Beijing".
				String name = jsonObject.optJSONObject("Country") != null ? jsonObject.optJSONObject("Country").optString("LocalizedName") : "";
				if (name != null && !"".equals(name)) {
					this.owner.fullCityName += name + ",";
				}
				name = jsonObject.optJSONObject("AdministrativeArea") != null ? jsonObject.optJSONObject("AdministrativeArea").optString("LocalizedName") : "";
				if (name != null && !"".equals(name) && !name.equals(this.owner.cityName)) {
					this.owner.fullCityName += name + ",";
				}
				this.owner.fullCityName = "".equals(this.owner.fullCityName) ? this.owner.cityName : this.owner.fullCityName + this.owner.cityName;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With no city code at all, a fixed default city is filled in, so after this point the
		// code is never empty.
		if (this.owner.cityCode == null || "".equals(this.owner.cityCode)) {
			this.owner.cityCode = "102255";
			this.owner.cityName = "GuangZhou";
			this.owner.displayCityName = this.owner.cityName;
			this.owner.fullCityName = "China,GuangZhou";
		}
		// All five values are written as core properties, named after the core, before
		// saveCityPrefs runs.
		this.owner.putStringProperty("lang", this.owner.lang);
		this.owner.putStringProperty("cityCode", this.owner.cityCode);
		this.owner.putStringProperty("cityName", this.owner.cityName);
		this.owner.putStringProperty("displayCityName", this.owner.displayCityName);
		this.owner.putStringProperty("fullCityName", this.owner.fullCityName);
		this.owner.saveCityPrefs();
		Log.i("WeatherCoreTest", "Autolocation over: cityCode=" + this.owner.cityCode + "   cityName=" + this.owner.cityName);
		// The weather of the city found is fetched here, and the widget redrawn on the main thread.
		this.owner.updateWeatherData();
		this.owner.postUpdate(10);
	}
}
