/*
 * Runs on the main thread after painting throws, passing event 0 and the caught exception to the
 * widget's onRenderFinished.
 */
package com.veldavel.xwidget_pro.app;

class PaintErrorCallback implements Runnable {
    final PaintTask task;
    final Exception error;

    PaintErrorCallback(PaintTask task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        this.task.owner.onRenderFinished(0, this.error);
    }
}
