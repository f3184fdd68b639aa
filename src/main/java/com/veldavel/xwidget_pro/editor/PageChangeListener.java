/*
 * Reacts to the editor pager changing page by highlighting the matching title and setting the
 * controller state for that page.
 */
package com.veldavel.xwidget_pro.editor;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.veldavel.xwidget_pro.R;

class PageChangeListener implements ViewPager.OnPageChangeListener {

		PageChangeListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override public void onPageScrolled(int arg0, float arg1,
				int arg2) {
		}
		@Override public void onPageScrollStateChanged(int arg0) {
		}
		@Override public void onPageSelected(int position) {
			//update selected title.
			for(View v : owner.titleViews) {
				 v.setBackgroundResource(R.drawable.abc_ab_solid_dark_holo);
			}
			owner.titleViews.get(position).setBackgroundResource(R.drawable.abc_tab_selected_holo);
            //update mode of controller
			switch(position) {
			case 0:
				owner.controller.setMode(1);
				break;
			case 1:
				// With no selected element, the attribute page is given a null target instead of
				// keeping an earlier one.
				if (owner.controller.getSelected() == null) {
		            //update adapter to show no props.
		            owner.objectAdapter.setTarget(null);
		        }
				break;
			case 2:
				int group = owner.widgetAdapter.getSelectedGroup();
				for (int i=0; i<owner.widgetCtrlLayout.getChildCount(); i++) {
					// Control buttons are enabled only while a group is selected; a selected group
					// of -1 disables all of them.
					owner.widgetCtrlLayout.getChildAt(i).setEnabled(group >= 0);
				}
				// This uses the same mapping as a group tap: group 2 gives mode 4 with bounds,
				// group 0 gives mode 2 and group 1 gives mode 3. No selected group keeps the
				// current mode.
				if (group == 2) {
		            owner.editorManager.getXWidget().showBounds = true;
		            owner.controller.setMode(4);
		        } else if (group == 0) {
		            owner.editorManager.getXWidget().showBounds = false;
		            owner.controller.setMode(2);
		        } else if (group == 1) {
		            owner.editorManager.getXWidget().showBounds = false;
		            owner.controller.setMode(3);
		        }
				break;
			}
		}
	}
