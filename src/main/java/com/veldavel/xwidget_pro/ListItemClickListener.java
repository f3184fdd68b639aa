/*
 * Forwards taps on the online list to the config activity. It casts the parent to ListView, so it
 * must be attached to a ListView.
 */
package com.veldavel.xwidget_pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
	
	final XWConfigActivity activity;
	
	ListItemClickListener(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.onOnlineItemClicked((ListView)parent, view, position, id);
	}

}
