/*
 * Runs on the main thread after a successful paint and reports event 1, with no error, to the
 * widget.
 */
package com.veldavel.xwidget_pro.app;

class PaintDoneCallback implements Runnable {
    final PaintTask task;

    PaintDoneCallback(PaintTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.owner.onRenderFinished(1, (Exception)null);
    }
}
