package com.veldavel.xwidget_pro.app;

import android.widget.ArrayAdapter;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Implements OnOpenListener so that onOpen() redraws the menu list from the adapter's current items.
 */
class MenuOpenedRefresher implements SlidingMenu.OnOpenListener{
	final XWMainActivity activity;
	final ArrayAdapter adapter;
	MenuOpenedRefresher(XWMainActivity activity, ArrayAdapter adapter){
		this.activity = activity;
		this.adapter = adapter;
	}
	@Override
	public void onOpen() {
		
		adapter.notifyDataSetChanged();
		
	}

}
