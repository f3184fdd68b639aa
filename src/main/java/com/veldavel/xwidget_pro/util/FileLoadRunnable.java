/*
 * Deferred start of a file image load, posted by ImageLoader.loadFileDelayed; running it calls
 * ImageLoader.loadFile.
 */
package com.veldavel.xwidget_pro.util;

import android.widget.ImageView;

import java.io.File;

final class FileLoadRunnable implements Runnable {
	
	final File file;
	final ImageView view;
	
	FileLoadRunnable(File file, ImageView view) {
		this.file = file;
		this.view = view;
	}

	@Override
	public void run() {
		ImageLoader.loadFile(file, view);
	}
	
}
