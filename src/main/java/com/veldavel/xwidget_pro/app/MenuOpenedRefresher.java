package com.veldavel.xwidget_pro.app;

import android.widget.ArrayAdapter;

import com.jeremyfeinstein.slidingmenu.lib.l;

/**
 * Implements l so that a() redraws the menu list from the adapter's current items.
 */
class MenuOpenedRefresher implements l{
	final XWMainActivity activity;
	final ArrayAdapter adapter;
	MenuOpenedRefresher(XWMainActivity activity, ArrayAdapter adapter){
		this.activity = activity;
		this.adapter = adapter;
	}
	@Override
	public void a() {
		
		adapter.notifyDataSetChanged();
		
	}

}
