/*
 * Ensures that when a group expands, only that group stays open, because every other group in the
 * list is collapsed.
 */
package com.veldavel.xwidget_pro.editor;

import android.widget.ExpandableListView;

class ExclusiveGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		ExclusiveGroupExpandListener(XWidgetEditorFragment owner, ExpandableListView list) {
			this.owner = owner;
			this.listView = list;
		}
		
		final XWidgetEditorFragment owner;
	    
	    final ExpandableListView listView;
	    
	    @Override
	    public void onGroupExpand(int groupPosition) {
	        // The loop bound comes from the object adapter's group count, so the list must be
	        // backed by that adapter for every group to be reached.
	        for (int i=0; i<owner.objectAdapter.getGroupCount(); i++) {
	            if (i != groupPosition)
	            	listView.collapseGroup(i);
	        }
	    }
	}
