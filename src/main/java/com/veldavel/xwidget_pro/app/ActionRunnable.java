/*
 * Removes the widget at the dialog's stored position from the local list, clears the widget cache
 * in the background, then refreshes the counter.
 */
package com.veldavel.xwidget_pro.app;

class ActionRunnable implements Runnable {
    final WidgetDialogListener parent;

    ActionRunnable(WidgetDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.localAdapter.deleteItem(this.parent.position);
        LocalWidgetCache.clearCacheAsync((Runnable)null);
        this.parent.activity.updateCounter();
    }
}
