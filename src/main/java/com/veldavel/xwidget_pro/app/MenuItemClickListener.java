/*
 * Routes a tap on a side-menu entry to the activity: the entry at the tapped position supplies the
 * value passed to the loader for the current tab, and the adapter then redraws.
 */
package com.veldavel.xwidget_pro.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final XWMainActivity activity;
	final LabeledPair[] items;
	final ArrayAdapter adapter;
	MenuItemClickListener(XWMainActivity activity, LabeledPair[] items, ArrayAdapter adapter){
		this.activity = activity;
		this.items = items;
		this.adapter = adapter;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// 1: local tab, 0: online tab
		if(activity.tabIndex == 1){
			
			// trueValue must hold an Integer here, or the cast throws ClassCastException.
			activity.loadLocalWidgets((Integer)items[position].trueValue);
		}
		else if(activity.tabIndex == 0){

			// On the online tab, falseValue is the online category id.
			activity.refreshList(false, items[position].falseValue);
		}
		adapter.notifyDataSetChanged();
		
	};
	
	
}
