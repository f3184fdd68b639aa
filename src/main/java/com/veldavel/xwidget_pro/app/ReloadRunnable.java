/*
 * Refreshes the activity's counter; LocalRefreshRunnable posts it 500 ms after each local list
 * refresh.
 */
package com.veldavel.xwidget_pro.app;

class ReloadRunnable implements Runnable {
    final LocalRefreshRunnable refresher;

    ReloadRunnable(LocalRefreshRunnable refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        this.refresher.activity.updateCounter();
    }
}
