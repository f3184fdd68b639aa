package com.veldavel.xwidget_pro;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The capacity n is in bytes, because sizeOf weighs entries by pixel storage.
 */
public class BitmapLruCache extends LruCache {
	
	final XWLib lib;
	
	BitmapLruCache(final XWLib lib, final int n) {
		super(n);
		this.lib = lib;
	}
	
	// Cache entries are weighed by their bitmap size in bytes
	protected int sizeOfBitmap(final String s, final Bitmap bitmap) {
		// Example: 100 px wide at 4 bytes per pixel gives 400 row bytes; 400 × 50 rows = 20000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	@Override
	protected void entryRemoved(final boolean evicted, final Object s, final Object oldValue, final Object newValue) {
		this.onBitmapEvicted(evicted, (String)s, (Bitmap)oldValue, (Bitmap)newValue);
	}

	protected void onBitmapEvicted(final boolean evicted, final String s, final Bitmap oldValue, final Bitmap newValue) {
		super.entryRemoved(evicted, s, oldValue, newValue);
	}
	
	/** Drops the cached bitmap of a file that has changed, so it is read again. */
	public void invalidate(final String path) {
		remove(path);
	}

	@Override
	protected int sizeOf(final Object s, final Object bitmap) {
		return this.sizeOfBitmap((String)s, (Bitmap)bitmap);
	}
}
