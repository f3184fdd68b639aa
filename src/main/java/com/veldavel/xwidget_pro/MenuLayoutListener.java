/*
 * Runs once after the menu's first layout and fixes the list's height at its measured value, at
 * full width.
 */
package com.veldavel.xwidget_pro;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class MenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final XWMenuActivity activity;
	
	MenuLayoutListener(final XWMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGlobalLayout() {
		// Removed first so that the layout change below does not run this listener again.
		activity.menuList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		final int spacing = 5;
		final int separatorHeight = 11;
		final int itemHeight = (activity.menuList.getHeight() - ((activity.separatorCount * separatorHeight) + spacing)) / (activity.menuItems.size() - activity.separatorCount);
		activity.menuList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, activity.menuList.getHeight()));
	}

}
