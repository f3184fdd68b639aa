/*
 * Ends a page load of the online list: hides the header and footer progress bar, reloads the
 * adapter, records whether pages remain and updates the counter.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class ConfigLoadDoneRunnable implements Runnable {
	
	final XWConfigActivity activity;
	
	ConfigLoadDoneRunnable(final XWConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideHeader();
		activity.footerView.findViewById(R.id.progressbar).setVisibility(View.GONE);
		final boolean hasMore = activity.onlineAdapter.reload();
		// The activity's allLoaded is the inverse: true once no page is left.
		activity.allLoaded = !hasMore;
		// With no page left, the whole footer layout is hidden, so no further load control shows.
		if (!hasMore) {
			activity.footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		}
		activity.updateCounter();
	}

}
