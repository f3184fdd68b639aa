/*
 * Saves the chosen time zone through the time zone activity when the bound view is clicked.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class TimeZoneClickListener implements View.OnClickListener {
	
	final XWTimeZoneSelectActivity activity;
	
	TimeZoneClickListener(final XWTimeZoneSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.saveTimeZone();
	}

}
