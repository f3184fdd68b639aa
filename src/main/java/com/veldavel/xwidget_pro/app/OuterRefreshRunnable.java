/*
 * When run, refreshes the current tab of the activity reached through the given MainHolder.
 */
package com.veldavel.xwidget_pro.app;

class OuterRefreshRunnable implements Runnable {
    private final MainHolder host;
    OuterRefreshRunnable(MainHolder host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.refreshCurrent();
    }
}
