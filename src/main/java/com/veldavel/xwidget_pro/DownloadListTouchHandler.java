/*
 * Passes each touch event to the activity's gestureDetector, so touches on this view can count
 * toward a fling, and reports the detector's consumed flag.
 */
package com.veldavel.xwidget_pro;

import android.view.MotionEvent;
import android.view.View;

class DownloadListTouchHandler implements View.OnTouchListener {
	final DownloadWidgetActivity activity;
	DownloadListTouchHandler(final DownloadWidgetActivity activity){
		this.activity = activity;
	}
	public boolean onTouch(View view, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}//DownloadListTouchHandler
