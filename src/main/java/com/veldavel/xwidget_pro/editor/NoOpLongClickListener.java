/*
 * Long-click listener that returns false for every item, so long presses are not consumed and the
 * list's default handling, such as a context menu, can still run.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.AdapterView;

/**
 * no op
 *
 */
class NoOpLongClickListener implements AdapterView.OnItemLongClickListener {

		NoOpLongClickListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
	    @Override public boolean onItemLongClick(AdapterView<?> parent,
		           View view, int position, long id) {
	    	return false;
	    }
	}
