/*
 * Loads a bitmap in the background, then displays it in a view.
 */
package com.veldavel.xwidget_pro.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapSource {
	void display(ImageView view, Bitmap bitmap);
	Bitmap loadBitmap();
}
