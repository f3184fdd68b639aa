/*
 * Handles taps on widget group headers. It toggles the tapped group while collapsing all others,
 * updates the adapter selection, clears the selected element, and sets the controller mode and
 * bounds display to match the group.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.ExpandableListView;

import com.veldavel.xwidget_pro.app.XmlElement;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

		GroupClickListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View view,
				int groupPosition, long id) {
			//expand the clicked group unless it is already open, collapse all others.
			for (int i = 0; i < owner.widgetAdapter.getGroupCount(); i++) {
				// Tapping a group that is already open collapses it as well, through the else
				// branch; for example, tapping open group 1 leaves every group closed.
				if (i == groupPosition && !owner.expandableList.isGroupExpanded(groupPosition)) {
					owner.expandableList.expandGroup(i);
				} else {
					owner.expandableList.collapseGroup(i);
				}
			}

			// A group selection is recorded only when the tapped group ended up open; otherwise
			// the adapter is left with no selection at all.
			if (owner.expandableList.isGroupExpanded(groupPosition)) {
				owner.widgetAdapter.setSelection(groupPosition, -1);
			} else {
				owner.widgetAdapter.setSelection(-1, -1);
			}
			owner.updateCtrlButtons();
			
			owner.controller.selectObject((XmlElement)null);
			// Group 2 maps to mode 4 with bounds shown, group 0 to mode 2 and group 1 to mode 3.
			// Any other group keeps the current mode and bounds.
			if (groupPosition == 2) {
				owner.editorManager.getXWidget().showBounds = true;
				owner.controller.setMode(4);
			} else if (groupPosition == 0) {
				owner.editorManager.getXWidget().showBounds = false;
				owner.controller.setMode(2);
			} else if (groupPosition == 1) {
				owner.editorManager.getXWidget().showBounds = false;
				owner.controller.setMode(3);
			}
			owner.editorManager.getXWidget().invalidate();
			// Returning true suppresses the list's default expand handling, which this method has
			// already done by hand.
			return true;
		}
	}
