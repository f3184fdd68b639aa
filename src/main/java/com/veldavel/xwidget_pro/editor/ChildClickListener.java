/*
 * Handles taps on rows of the attribute list. It looks up the tapped attribute and offers it to
 * the fragment's property editor first, and passes the click on to the adapter only when no editor
 * takes it.
 */
package com.veldavel.xwidget_pro.editor;

import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.veldavel.xwidget_pro.editor.schema.AttributeItem;

class ChildClickListener implements ExpandableListView.OnChildClickListener {

		ChildClickListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Log.d("XWidgetEditorFragment", "click at:" + childPosition);
			AttributeItem entry = owner.objectAdapter.getAttribute(groupPosition, childPosition);
			// A true result means the editor handled the tap, so the event is reported as consumed
			// and the adapter is not asked.
			if (owner.showPropertyEditor(entry, v)) {
				return true;
			}
			return owner.objectAdapter.onChildClick(parent, v, groupPosition, childPosition, id);
		}
	}
