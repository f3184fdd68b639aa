/*
 * Watches list scrolling. Once a scroll the user started by touch comes to rest, it updates the
 * activity's counter and, if the last item is visible, shows the progress footer.
 */
package com.veldavel.xwidget_pro.app;

import android.widget.AbsListView;

class EndlessScrollListener implements AbsListView.OnScrollListener {
    private final XWMainActivity activity;
    /**
     * Construct an instance
     * @param activity containing activity
     */
    EndlessScrollListener(XWMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Set by a touch scroll and cleared when scrolling goes idle, so only user-started scrolls
     * reach the end check; a fling that follows the touch keeps it set.
     */
    private boolean isDragging;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isDragging) {
                isDragging = false;
                activity.updateCounter();
                if (view.getLastVisiblePosition() == view.getCount() - 1)
                activity.showProgressFooter();
            }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isDragging = true;
        }
    }
}
