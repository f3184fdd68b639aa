/*
 * One-shot layout listener that, once the view has a width, gives target full width and a height
 * keeping the bitmap's aspect ratio.
 */
package com.veldavel.xwidget_pro.util;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Listener which updates the image's size once we've determined its dimensions.
 */
class ImageSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final Bitmap bitmap;
	final ImageView target;
	final WebImageView view;

	ImageSizeLayoutListener(WebImageView view, Bitmap bitmap,
			ImageView target) {
		this.view = view;
		this.bitmap = bitmap;
		this.target = target;
	}

	@Override
	public void onGlobalLayout() {
		// Removed first so each registration resizes only once.
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		final int width = view.getWidth();
		final int imageHeight = bitmap.getHeight();
		final int imageWidth = bitmap.getWidth();

		final int height = (int) ((float) width / imageWidth * imageHeight);

		// Width 480 on a 240×100 bitmap gives 200; results under 10, such as from zero width, fall
		// back to 200.
		final int viewHeight = height < 10 ? 200 : height;
		target.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				viewHeight));
	}
}
