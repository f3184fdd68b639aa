/*
 * Location callback of the weather core. A reading whose coordinates differ from the stored ones
 * updates them, starts a city lookup for "latitude,longitude" and redraws the core's children. A
 * failed lookup is only logged.
 */
package com.veldavel.xwidget_pro.core;

import android.location.Location;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.core.location.LocationCallback;

class WeatherLocationListener implements LocationCallback {
	final WeatherCore weatherCore;

	WeatherLocationListener(WeatherCore weatherCore) {
		this.weatherCore = weatherCore;
	}

	@Override
	public void onLocationFailed() {
		Log.i("WeatherCoreTest", "onGpsFailed,Start IP location");
	}

	@Override
	public void onLocationReceived(Location location) {
		// While the screen is off, location fixes are ignored.
		if (XWLib.screenOff) return;
		if (location != null) {
			Log.e("mark", "##onGetLocation:  " + location.getLatitude() + "," + location.getLongitude() + "    last=" + this.weatherCore.latitude + "," + this.weatherCore.longitude);
			// Coordinates are compared exactly, so any change counts: moving from 23.1,113.2 to
			// 23.1,113.3 starts a lookup with "23.1,113.3".
			if (this.weatherCore.latitude != location.getLatitude() || this.weatherCore.longitude != location.getLongitude()) {
				Log.e("mark", "**坐标变更，刷新天气!!!!!");
				this.weatherCore.latitude = location.getLatitude();
				this.weatherCore.longitude = location.getLongitude();
				this.weatherCore.queryCityByLocation(true, location.getLatitude() + "," + location.getLongitude());
				this.weatherCore.invalidate();
				this.weatherCore.refreshChildren();
			}
		}
	}
}
