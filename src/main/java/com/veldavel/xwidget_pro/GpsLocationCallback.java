/*
 * Connects a location lookup to the change-location screen. A fix stops listening and searches by
 * coordinates, e.g. 48.85, 2.35 gives the query "48.85,2.35". A failure falls back to the IP-based
 * search with no query.
 */
package com.veldavel.xwidget_pro;

import android.location.Location;

import com.veldavel.xwidget_pro.core.location.LocationCallback;
import com.veldavel.xwidget_pro.core.location.LocationLookup;

class GpsLocationCallback implements LocationCallback {
    final XWeatherChangeLocationActivity activity;
    final LocationLookup locator;

    GpsLocationCallback(XWeatherChangeLocationActivity activity, LocationLookup locator) {
        this.activity = activity;
        this.locator = locator;
    }

    @Override
    public void onLocationFailed() {
        this.activity.fetchLocations(false, null);
    }

    @Override
    public void onLocationReceived(Location location) {
        this.locator.stopListening();
        this.activity.fetchLocations(true, String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
    }
}
