package com.veldavel.xwidget_pro.core.location;

import android.util.Log;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread when a lookup times out, reports the stored location or a failure,
 * then stops listening.
 */
class TimeoutTask extends TimerTask {
	final LocationLookup locator;
	TimeoutTask(LocationLookup locator) {
		super();
		this.locator = locator;
	}

	@Override
	public void run() {
		// A lookup that has already ended reports nothing more.
		if (!locator.isListening())
			return;
		Log.d("DefaultLocation", "超时了！！！！" + locator.timeoutMs + "ms");
		if (locator.callback != null) {
			if (locator.lastLocation != null)
				locator.callback.onLocationReceived(locator.lastLocation);
			else
				locator.callback.onLocationFailed();
		}
		locator.stopListening();
	}
}
