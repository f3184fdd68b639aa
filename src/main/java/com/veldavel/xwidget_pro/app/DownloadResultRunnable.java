/*
 * Runs when an online download finishes. It clears the activity's refreshing flag, then passes the
 * adapter's widget list to the activity, or shows a short download-error toast when that list is
 * null. In both cases the header is hidden and the counter updated.
 */
package com.veldavel.xwidget_pro.app;

import android.widget.Toast;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.util.PagedList;

class DownloadResultRunnable implements Runnable {
    private final XWMainActivity activity;
    /**
     * Construct an instance
     * @param activity main activity
     */
    DownloadResultRunnable(XWMainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.refreshing = false;
        PagedList l = activity.onlineAdapter.getWidgetList();
        if (l != null) {
            activity.setDownloadedList(l);
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.download_error),
                    Toast.LENGTH_SHORT).show();
        }
        activity.hideHeader();
        activity.updateCounter();
    }
}
