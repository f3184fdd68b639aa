/*
 * Handles taps on child rows of the widget list. It marks the row selected, sets bounds display,
 * refreshes the control buttons and selects the matching element in the controller.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.ExpandableListView;

import com.veldavel.xwidget_pro.app.XmlElement;

class ChildSelectListener implements ExpandableListView.OnChildClickListener {

		ChildSelectListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
	    @Override
	    public boolean onChildClick(ExpandableListView parent, View view,
	            int groupPosition, int childPosition, long id) {
	        owner.widgetAdapter.setSelection(groupPosition, childPosition);
	        
	        // Only children of group 2 show the widget's bounds; any other group turns them off.
	        if (groupPosition == 2) {
	            owner.editorManager.getXWidget().showBounds = true;
	        } else {
	            owner.editorManager.getXWidget().showBounds = false;
	        }
	        owner.updateCtrlButtons();
	        owner.controller.selectObject((XmlElement)owner.widgetAdapter.getChildAt(groupPosition, childPosition));
	        // Returning false leaves the click unconsumed, so the list's own handling still runs.
	        return false;
	    }
	}
