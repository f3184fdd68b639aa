/*
 * Deferred start of a BitmapSource load, posted by ImageLoader.loadFromSourceDelayed; running it
 * calls ImageLoader.loadFromSource.
 */
package com.veldavel.xwidget_pro.util;

import android.widget.ImageView;

final class SourceLoadRunnable implements Runnable {
	
	final BitmapSource source;
	final ImageView view;
	
	SourceLoadRunnable(BitmapSource source, ImageView view) {
		this.source = source;
		this.view = view;
	}

	@Override
	public void run() {
		ImageLoader.loadFromSource(source, view);
	}
	
}
