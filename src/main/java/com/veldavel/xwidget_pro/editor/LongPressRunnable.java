package com.veldavel.xwidget_pro.editor;

/**
 * Posted by LongPressTimerTask once a press has been held 1000 ms.
 */
class LongPressRunnable implements Runnable {
    final LongPressTimerTask parent;

    LongPressRunnable(LongPressTimerTask longPressTimerTask) {
        parent = longPressTimerTask;
    }

    @Override
    public void run() {
        parent.view.cancelLongPress();
        parent.view.handleLongPress();
    }
}
