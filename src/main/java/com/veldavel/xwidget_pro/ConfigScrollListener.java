/*
 * Loads more online items when a scroll that the user started by touch comes to rest at the end of
 * the list.
 */
package com.veldavel.xwidget_pro;

import android.widget.AbsListView;

class ConfigScrollListener implements AbsListView.OnScrollListener {
	
	/**
	 * Set by a touch scroll and cleared at the next idle state, so an idle state with no touch
	 * scroll before it does nothing.
	 */
	boolean wasScrolling;
	final XWConfigActivity activity;
	
	ConfigScrollListener(final XWConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (wasScrolling) {
				wasScrolling = false;
				activity.updateCounter();
				final int position = view.getLastVisiblePosition();
				// For example, with 20 rows the last visible position 19 equals 20 - 1, so
				// loadMore runs.
				if (position == view.getCount() - 1) {
					activity.loadMore();
				}
			}
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			wasScrolling = true;
		}
	}
}
