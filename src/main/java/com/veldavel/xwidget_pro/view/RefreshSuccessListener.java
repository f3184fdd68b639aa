package com.veldavel.xwidget_pro.view;

import android.content.Context;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;

import java.util.Iterator;

/**
 * Static hooks for the calendar: the application context, and a repaint after a calendar change.
 */
class RefreshSuccessListener {
	static Context getContext() {
		return XWLib.getInstance();
	}

	/**
	 * invalidate() only marks a widget dirty; layout() paints the ones that are dirty now.
	 */
	static void notifyRefresh() {
		for (Iterator itr = WidgetManager.getInstance().getAllWidgets().iterator(); itr.hasNext();) {
			((AbstractWidget) itr.next()).layout();
		}
	}
}
