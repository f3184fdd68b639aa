/*
 * Hands a loaded template list to the fragment's adapter on the main thread, shows an empty-list
 * message when there are no templates, and refreshes the menu items.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;

import java.util.List;

/**
 * Handle the result in main thread
 *
 */
class LoadTemplatesResultTask implements Runnable {
	LoadTemplatesResultTask(LoadTemplatesThread thread, List templates) {
		this.thread = thread;
		this.templates = templates;
	}
	
	final LoadTemplatesThread thread;
	final List templates;
	
	@Override
	public void run() {
		thread.owner.templateAdapter.setItems(templates);
		
		// With no templates the grid shows its empty view, so its progress indicator is hidden and
		// replaced by the empty-list text.
		if (templates.size() == 0) {
			thread.owner.templateGrid.getEmptyView().findViewById(R.id.progress).setVisibility(View.GONE);
			((TextView)thread.owner.templateGrid.getEmptyView().findViewById(R.id.text)).setText(R.string.local_widget_empty);
		}
		
		thread.owner.updateMenuItems();
	}
}
