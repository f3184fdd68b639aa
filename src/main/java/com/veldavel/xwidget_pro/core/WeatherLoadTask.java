/*
 * Runnable that gives a LocationLookup its callback and then starts it listening for the weather
 * core's location.
 */
package com.veldavel.xwidget_pro.core;

import com.veldavel.xwidget_pro.core.location.LocationCallback;
import com.veldavel.xwidget_pro.core.location.LocationLookup;

class WeatherLoadTask implements Runnable  {
	final WeatherCore owner;
	final LocationLookup loader;
	final LocationCallback callback;
	WeatherLoadTask(WeatherCore owner, LocationLookup loader, LocationCallback callback){
		this.owner = owner;
		this.loader = loader;
		this.callback = callback;
	}
	@Override
	public void run() {
		this.loader.setCallback(this.callback).startListening();
	}
}
