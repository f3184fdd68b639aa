/*
 * Group expand listener whose callback ignores every expansion, so other groups stay as they are.
 */
package com.veldavel.xwidget_pro.editor;

import android.widget.ExpandableListView;

class GroupExpandNoopListener implements ExpandableListView.OnGroupExpandListener {

		GroupExpandNoopListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override public void onGroupExpand(int groupPosition) {
		}
	}
