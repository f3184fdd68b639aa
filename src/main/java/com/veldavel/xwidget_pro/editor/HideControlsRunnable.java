package com.veldavel.xwidget_pro.editor;

class HideControlsRunnable implements Runnable {
	HideControlsRunnable(HideControlsTask task) {
		this.task = task;
	}
	final HideControlsTask task;
    @Override
    public void run() {
    	// Runs on the UI thread, posted by HideControlsTask through the image view.
    	task.owner.hideControls();
    }
}
