/*
 * Finishes an online list download. It clears the refreshing flag and applies the adapter's
 * fetched widget list to the activity, or shows a short download-error toast when the list is
 * null. It then hides the header and updates the counter.
 */
package com.veldavel.xwidget_pro;

import android.widget.Toast;

import com.veldavel.xwidget_pro.util.PagedList;

class ConfigDownloadRunnable implements Runnable {

	final XWConfigActivity activity;
	
	ConfigDownloadRunnable(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Cleared before hideHeader so the loading UI sees the finished state.
		activity.refreshing = false;
		final PagedList result = activity.onlineAdapter.getWidgetList();
		if (result != null) {
			activity.updateOnlineList(result);
		} else {
			Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
		}
		activity.hideHeader();
		activity.updateCounter();
	}

}
