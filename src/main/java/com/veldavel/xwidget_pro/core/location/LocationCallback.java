/*
 * Receives the result of a LocationLookup: a location, or a failure.
 */
package com.veldavel.xwidget_pro.core.location;

import android.location.Location;

public interface LocationCallback {
	void onLocationReceived(Location value);

	void onLocationFailed();
}
