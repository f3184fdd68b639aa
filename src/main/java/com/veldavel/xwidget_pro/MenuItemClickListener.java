/*
 * Forwards taps in the menu list to the menu activity. It casts the parent to ListView, so it must
 * be attached to a ListView.
 */
package com.veldavel.xwidget_pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	
	final XWMenuActivity activity;
	
	MenuItemClickListener(final XWMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.onMenuItemClick((ListView)parent, view, position, id);
	}

}
