/*
 * Passes touches on the tab views to the main pager and returns its result, so the pager decides
 * whether the event is consumed.
 */
package com.veldavel.xwidget_pro;

import android.view.MotionEvent;
import android.view.View;

class TabTouchListener implements View.OnTouchListener {

	final XWConfigActivity activity;
	
	TabTouchListener(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return activity.mainPager.onTouchEvent(event);
	}

}
