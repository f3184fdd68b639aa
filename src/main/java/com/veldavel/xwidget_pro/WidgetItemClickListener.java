/*
 * Handles taps in the local widget list. In select mode it replaces a widget, and otherwise it
 * picks the tapped one.
 */
package com.veldavel.xwidget_pro;

import android.view.View;
import android.widget.AdapterView;

import com.veldavel.xwidget_pro.app.WidgetManager;

class WidgetItemClickListener implements AdapterView.OnItemClickListener {

	final XWConfigActivity activity;
	
	WidgetItemClickListener(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Drop entries whose widget folder no longer exists
		if (!WidgetManager.getInstance().isWidgetFolder(activity.localAdapter.getItemAt(position).folderName)) {
			activity.localAdapter.getItems().remove(position);
			activity.localAdapter.notifyDataSetChanged();
			// Returns so that a removed entry never reaches the replace or pick path.
			return;
		}
		
		if (activity.selectWidget) {
			activity.replaceLocalWidget(parent, view, position, id);
		} else {
			activity.onLocalItemPicked(parent, view, position, id);
		}
	}

}
