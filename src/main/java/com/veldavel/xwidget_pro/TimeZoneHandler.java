/*
 * Fills the zone list on the handler's thread whenever any message arrives; the message contents
 * are ignored.
 */
package com.veldavel.xwidget_pro;

import android.os.Handler;
import android.os.Message;

class TimeZoneHandler extends Handler {
	
	final XWTimeZoneSelectActivity activity;
	
	TimeZoneHandler(final XWTimeZoneSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.fillZoneList();
		super.handleMessage(msg);
	}

}
