/*
 * Loads the zone list into the activity, then sends an empty message so that TimeZoneHandler fills
 * the list. The zones are set before the message goes out.
 */
package com.veldavel.xwidget_pro;

import com.veldavel.xwidget_pro.util.TimeZoneEntry;

class TimeZoneLoadRunnable implements Runnable {

	final XWTimeZoneSelectActivity activity;
	
	TimeZoneLoadRunnable(final XWTimeZoneSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.zones = TimeZoneEntry.listZones(activity);
		this.activity.handler.sendEmptyMessage(0);
	}

}
