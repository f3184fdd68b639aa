/*
 * Timer task that polls XwidgetView's touch state: after 1000 ms of a held long press it posts a
 * LongPressRunnable to uiHandler, and after 500 ms in item-drag state it hides the selected item
 * and relays out the widget.
 */
package com.veldavel.xwidget_pro.editor;

import java.util.TimerTask;

class IdleTimerTask extends TimerTask {
    final XwidgetView view;

    IdleTimerTask(XwidgetView targetView) {
        view = targetView;
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - view.lastTouchTime;
        if (view.longPressing && elapsed >= 1000) {
            XwidgetView.uiHandler.postDelayed(new LongPressRunnable(this), 50);
        } else if (view.hitState == 2 && elapsed > 500 &&
                view.editor.hasSelectedItem() && view.editor.getSelectedItem().isVisibleNow()) {
            view.editor.getSelectedItem().setVisible(false);
            view.widget.layout();
        }

    }
}
