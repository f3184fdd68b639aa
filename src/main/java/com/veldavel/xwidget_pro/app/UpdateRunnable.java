/*
 * Updates the activity's counter and, when the online adapter has a widget list, passes it to the
 * activity; a null list changes nothing else.
 */
package com.veldavel.xwidget_pro.app;

import com.veldavel.xwidget_pro.util.PagedList;

class UpdateRunnable implements Runnable {
    private final XWMainActivity activity;
    /**
     * Construct an instance
     * @param activity main activity
     */
    UpdateRunnable(XWMainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.updateCounter();
        PagedList l = activity.onlineAdapter.getWidgetList();
        if (l != null) {
            activity.setDownloadedList(l);
        }
    }
}
