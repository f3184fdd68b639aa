package com.veldavel.xwidget_pro.util;

import android.content.Context;

/**
 * City names of time zones, as shown in the time zone list.
 */
public class ZoneNames {

	/**
	 * The city segment of a zone id (the part after the last '/'), e.g. "New_York" gives
	 * "New York".
	 */
	public static String getCityName(Context context, String cityName) {
		return cityName.replace('_', ' ');
	}
}
