/*
 * Handles taps in the menu of labeled pairs. On the local tab it shows local widgets for the
 * pair's true value, and on the online tab it loads a page for the pair's false value.
 */
package com.veldavel.xwidget_pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.veldavel.xwidget_pro.app.LabeledPair;

class ConfigItemClickListener implements AdapterView.OnItemClickListener {

	final XWConfigActivity activity;
	final LabeledPair[] items;
	final ArrayAdapter adapter;
	
	ConfigItemClickListener(final XWConfigActivity activity, final LabeledPair[] items, final ArrayAdapter adapter) {
		this.activity = activity;
		this.items = items;
		this.adapter = adapter;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (activity.tabIndex == 0) {
			activity.showLocalWidgets(items[position].trueValue);
		} else if (activity.tabIndex == 1) {
			activity.loadPage(false, items[position].falseValue);
		}
		// Redraws the menu so HighlightedItemAdapter moves its highlight to the new choice; this
		// runs even when tabIndex is neither 0 nor 1.
		adapter.notifyDataSetChanged();
	}
}
