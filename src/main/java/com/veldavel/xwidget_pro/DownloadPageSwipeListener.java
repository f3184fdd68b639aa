/*
 * Routes touch events from its view into the activity's gestureDetector, and returns true only
 * when the detector treats the event as consumed.
 */
package com.veldavel.xwidget_pro;

import android.view.MotionEvent;
import android.view.View;

class DownloadPageSwipeListener implements View.OnTouchListener{
	final DownloadWidgetActivity activity;
	DownloadPageSwipeListener(final DownloadWidgetActivity activity){
		this.activity = activity;
	}
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}//DownloadPageSwipeListener
