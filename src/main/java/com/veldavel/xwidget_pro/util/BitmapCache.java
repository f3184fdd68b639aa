/*
 * LRU cache of bitmaps by Uri whose maxSize is in bytes: each entry weighs rowBytes × height, so
 * 400-byte rows × 100 rows count 40000.
 */
package com.veldavel.xwidget_pro.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;

final class BitmapCache extends LruCache<Uri, Bitmap> {

	BitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(Uri key, Bitmap value) {
		int size = value.getRowBytes() * value.getHeight();
		return size ;
	}
}
