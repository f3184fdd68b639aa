/*
 * Moves the pager to page 0 for the local tab or page 1 for the online tab, with smooth scrolling;
 * clicks on other views are ignored.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	
	final XWConfigActivity activity;
	
	TabClickListener(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if (view == activity.localTab) {
			activity.mainPager.setCurrentItem(0, true);
		} else if (view == activity.onlineTab) {
			activity.mainPager.setCurrentItem(1, true);
		}
	}

}
