/*
 * Gets one location from the network provider. startListening registers for updates and starts a
 * timeout timer. The first update, or the timeout, stops listening and reports to the callback; on
 * timeout it reports a fix from an earlier lookup, or failure if there is none.
 */
package com.veldavel.xwidget_pro.core.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("MissingPermission")
public class LocationLookup implements LocationListener {
	/**
	 * Timeout in milliseconds; zero or less means no timer is started.
	 */
	long timeoutMs = 10000;
	LocationManager locationManager;
	LocationCallback callback;
	Location lastLocation;
	private boolean listening;
	Timer timeoutTimer;
	TimerTask timeoutTask;

	public LocationLookup() {
		super();
		locationManager = (LocationManager) XWLib.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	public LocationLookup setCallback(LocationCallback callback) {
		this.callback = callback;
		// Hook for subclasses, called after each change of callback.
		onCallbackSet();
		return this;
	}

	protected void onCallbackSet() {

	}

	public boolean isNetworkEnabled() {
		if (locationManager == null)
			return false;
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public void startListening() {
		if (listening)
			return;
		listening = true;
		// Minimum time 0 ms and minimum distance 100 m between updates; with no Looper argument,
		// the calling thread must have a Looper.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 100, this);
		// A cancelled Timer cannot be reused, so any old one is cancelled and a new one is made.
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		if (timeoutMs > 0) {
			timeoutTimer = new Timer();
			timeoutTask = new TimeoutTask(this);
			timeoutTimer.schedule(timeoutTask, timeoutMs);
		}
	}

	public void stopListening() {
		// Repeat calls return early, so updates are removed only once.
		if (!listening)
			return;
		listening = false;
		locationManager.removeUpdates(this);
		if (timeoutTimer != null)
			timeoutTimer.cancel();

	}

	public boolean isListening() {
		return listening;
	}

	public Location getLastNetworkLocation() {
		if (locationManager == null)
			return null;
		return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;

		// Listening stops on the first fix, so each lookup reports at most one location from here.
		stopListening();
		Log.i("DefaultLocation", "onLocationChanged location=" + location.getLatitude() + "," + location.getLongitude());
		if (callback != null)
			callback.onLocationReceived(location);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Logs a message for each of the three known statuses and nothing for any other.
		String message = null;
		switch (status) {
			case LocationProvider.AVAILABLE:
				message = "当前GPS状态为可见状态";
				break;
			case LocationProvider.OUT_OF_SERVICE:
				message = "当前GPS状态为服务区外状态";
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				message = "当前GPS状态为暂停服务状态";
				break;
			default:
				return;
		}
		Log.i("DefaultLocation", message);
	}
}
