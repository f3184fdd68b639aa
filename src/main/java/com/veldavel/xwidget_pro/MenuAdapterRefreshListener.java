package com.veldavel.xwidget_pro;

import android.widget.ArrayAdapter;

/**
 * Refreshes the adapter so the highlighted entry is redrawn whenever onOpen() is called.
 */
class MenuAdapterRefreshListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener {

	final XWConfigActivity activity;
	final ArrayAdapter adapter;
	
	MenuAdapterRefreshListener(final XWConfigActivity activity, final ArrayAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public void onOpen() {
		adapter.notifyDataSetChanged();
	}

}
