package com.veldavel.xwidget_pro;

import android.widget.ArrayAdapter;

/**
 * Refreshes the adapter so the highlighted entry is redrawn whenever a() is called.
 */
class MenuAdapterRefreshListener implements com.jeremyfeinstein.slidingmenu.lib.l {

	final XWConfigActivity activity;
	final ArrayAdapter adapter;
	
	MenuAdapterRefreshListener(final XWConfigActivity activity, final ArrayAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public void a() {
		adapter.notifyDataSetChanged();
	}

}
