/*
 * Runnable that refreshes the counter of the XWConfigActivity reached through the given
 * XWConfigEmptyListTask.
 */
package com.veldavel.xwidget_pro;

class XWConfigDelayedRefreshTask implements Runnable {
    final XWConfigEmptyListTask task;

    
    XWConfigDelayedRefreshTask(XWConfigEmptyListTask _cfgTask) {
        this.task = _cfgTask;
    }

    @Override
    public void run() {
        this.task.activity.updateCounter();
    }
}
