/*
 * On release of key code 84 or 66 it starts the location search. Returning false leaves the key
 * event to the view's other handlers.
 */
package com.veldavel.xwidget_pro;

import android.view.KeyEvent;
import android.view.View;

class LocationSearchKeyListener implements View.OnKeyListener {
	
	final XWeatherChangeLocationActivity activity;

	LocationSearchKeyListener(final XWeatherChangeLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == 84 || keyCode == 66) && event.getAction() == KeyEvent.ACTION_UP) activity.dosearchClicked(null);
		return false;
	}
}
