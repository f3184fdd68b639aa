/*
 * Timer task that posts an ImageRefreshRunnable to the image view when it fires, so the controls
 * are hidden on the UI thread instead of the timer's thread.
 */
package com.veldavel.xwidget_pro.editor;

import android.widget.ImageView;

import java.util.TimerTask;

/**
 * Handler to refresh image preview.
 *
 */
class ImageRefreshTask extends TimerTask {

	ImageRefreshTask(XWidgetEditorFragment owner, ImageView imageView) {
		this.owner = owner;
		this.imageView = imageView;
	}
	
	final XWidgetEditorFragment owner;
	final ImageView imageView;
	
	@Override
    public void run() {
    	imageView.post(new ImageRefreshRunnable(this));
    }
}
