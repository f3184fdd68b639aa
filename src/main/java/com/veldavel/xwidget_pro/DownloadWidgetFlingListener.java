/*
 * Acts as the gesture listener behind the activity's detector and reacts only to flings. A fling
 * closes the activity with its result when the finger moves far enough to the right.
 */
package com.veldavel.xwidget_pro;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DownloadWidgetFlingListener extends GestureDetector.SimpleOnGestureListener{
	final DownloadWidgetActivity activity;
	DownloadWidgetFlingListener(final DownloadWidgetActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		float x = e2.getX() - e1.getX();
		float y = e2.getY() - e1.getY();
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Log.i(getClass().getSimpleName(), "!!!!!!!!!!!!!!x="+x+"   width="+width);
		// Only rightward travel counts, and width/4 uses integer division: on a 720-pixel display
		// the threshold is 180, so a 200-pixel drag closes the activity. Leftward or vertical
		// flings still return true without closing.
		if(x>width/4) activity.closeWithResult();
	    return true;
	}		
}//DownloadWidgetFlingListener
