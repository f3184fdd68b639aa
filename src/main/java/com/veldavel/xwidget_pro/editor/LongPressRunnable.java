/*
 * Posted by IdleTimerTask through uiHandler; it cancels the view's pending long press, then calls
 * handleLongPress.
 */
package com.veldavel.xwidget_pro.editor;

class LongPressRunnable implements Runnable {
    final IdleTimerTask parent;

    LongPressRunnable(IdleTimerTask longPressTimerTask) {
        parent = longPressTimerTask;
    }

    @Override
    public void run() {
        parent.view.cancelLongPress();
        parent.view.handleLongPress();
    }
}
