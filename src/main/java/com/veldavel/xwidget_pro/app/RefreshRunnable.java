package com.veldavel.xwidget_pro.app;

/**
 * Wraps refreshCurrent so it can be posted and run later.
 */
class RefreshRunnable implements Runnable {
    private final XWMainActivity activity;
    /**
     * Construct an instance
     * @param activity main activity
     */
    RefreshRunnable(XWMainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.refreshCurrent();
    }
}
