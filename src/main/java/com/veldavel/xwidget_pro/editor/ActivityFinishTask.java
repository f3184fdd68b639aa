/*
 * Runnable that calls finish on the held editor activity, so closing the editor can be queued or
 * passed around as a task.
 */
package com.veldavel.xwidget_pro.editor;

/**
 * Finishes the editor activity.
 *
 */
class ActivityFinishTask implements Runnable {
    ActivityFinishTask(XWidgetEditorActivity activity) {
        this.activity = activity;
    }
    final XWidgetEditorActivity activity;

    @Override
    public void run() {
        activity.finish();
    }
}
