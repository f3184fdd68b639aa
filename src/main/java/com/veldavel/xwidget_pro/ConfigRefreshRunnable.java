/*
 * Updates the activity's counter, then applies the adapter's widget list if one is available. A
 * null list is ignored, with no error toast and no change to the refreshing flag.
 */
package com.veldavel.xwidget_pro;

import com.veldavel.xwidget_pro.util.PagedList;

class ConfigRefreshRunnable implements Runnable {

	final XWConfigActivity activity;
	
	ConfigRefreshRunnable(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.updateCounter();
		
		final PagedList result = activity.onlineAdapter.getWidgetList();
		if (result != null) {
			activity.updateOnlineList(result);
		}
	}

}
