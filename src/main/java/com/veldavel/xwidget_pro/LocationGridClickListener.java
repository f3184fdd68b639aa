/*
 * Routes taps on the city grid of the location screen to the activity's grid handler. It casts the
 * parent to GridView, so it must be attached to one.
 */
package com.veldavel.xwidget_pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

class LocationGridClickListener implements AdapterView.OnItemClickListener {
	
	final XWeatherChangeLocationActivity activity;
	
	LocationGridClickListener(final XWeatherChangeLocationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.onGridItemClick((GridView)parent, view, position, id);
	}
}
