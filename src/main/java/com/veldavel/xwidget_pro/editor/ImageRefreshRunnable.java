/*
 * Main-thread step of the image refresh timer that hides the fragment's controls.
 */
package com.veldavel.xwidget_pro.editor;

class ImageRefreshRunnable implements Runnable {
	ImageRefreshRunnable(ImageRefreshTask task) {
		this.task = task;
	}
	final ImageRefreshTask task;
    @Override
    public void run() {
    	task.owner.hideControls();
    }
}
