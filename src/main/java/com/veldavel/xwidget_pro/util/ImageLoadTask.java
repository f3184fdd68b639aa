/*
 * Loads a bitmap for a WebImageView off the UI thread. onPreExecute shows a placeholder, and
 * doInBackground reads a file URI directly or a per-URI cache file under the view's cacheFolder,
 * downloading the file when it is absent. doInBackground then stores the bitmap in
 * WebImageView.bitmapCache, and onPostExecute shows it. The view is held weakly so a pending load
 * does not keep it reachable.
 */
package com.veldavel.xwidget_pro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;

class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {

	private final Uri uri;
	private final int placeholder;

	private final WeakReference viewRef;
	public ImageLoadTask(Uri uri, int placeholder, WebImageView view) {
		this.uri = uri;
		this.placeholder = placeholder;
		viewRef = new WeakReference(view);
	}

	@Override
	protected Bitmap doInBackground(Uri... params) {
		Uri uri = params[0];
		if (uri == null)
			return null;
		WebImageView view = (WebImageView) viewRef.get();
		// If the view was collected before the task ran, the whole load is skipped.
		if (view == null) {
			return null;
		}
		String uriString = uri.toString();
		File outFile;
		if ("file".equals(uri.getScheme())) {
			URI createURI = URI.create(uriString);
			outFile = new File(createURI);
		} else {
			// Non-file URIs map to cacheFolder + "/imgs/" + the cache key, so repeat loads reuse
			// the earlier download.
			StringBuilder outFileBuf = new StringBuilder(view.cacheFolder);
			outFileBuf.append("/imgs/");
			outFileBuf.append(WebImageView.toCacheKey(uriString));
			outFile = new File(outFileBuf.toString());
		}
		Bitmap bitmap = null;
		XWLib.createAppDirectories();
		if (outFile.exists()) {
			bitmap = WebImageView.decodeBitmap(outFile.getAbsolutePath());
		} else {
			// The return value is ignored; whether the file now exists decides if decoding
			// happens.
			HttpUtils.downloadFile(uriString,
					outFile.getPath(), 60);
			if (outFile.exists()) {
				bitmap = BitmapFactory.decodeFile(outFile.getPath());
			}

		}
		if (bitmap != null) {
			
			WebImageView.bitmapCache.put(uri, bitmap);
		}
		return bitmap;
	}
	
	@Override
	protected void onCancelled(Bitmap result) {
		// A cancelled load is not shown, but a non-null bitmap is still cached.
		cacheBitmap(result);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		showBitmap(result);
	}

	protected void showBitmap(Bitmap bitmap) {
		if (bitmap == null){
			return;
		}
		if (isCancelled())
			return;
		
		WebImageView view = (WebImageView) viewRef.get();
		if (view == null) {
			return;
		}
		view.setImageBitmap(bitmap);
		if (view.animateOnLoad) {

			final int width = view.getWidth();
			final int imageHeight = bitmap.getHeight();
			final int imageWidth = bitmap.getWidth();

			// Keeps the bitmap's aspect ratio at the view's width: width 300 on a 600×400 bitmap
			// gives 300/600×400 = 200.
			final int height = (int) ((float) width / imageWidth * imageHeight);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			if (layoutParams == null) {
				return;
			}
			// A zero height, as when the view has no width yet, becomes 1.
			layoutParams.height = (height==0)?1:height;
			view.setLayoutParams(layoutParams);
		}
	}

	
	protected void cacheBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			WebImageView.bitmapCache.put(uri, bitmap);
		}
	}
	
	@Override
	protected void onPreExecute() {
		ImageView view = (ImageView) viewRef.get();
		if (view == null) {
			return;
		}

		// Zero or negative means no placeholder was given, so the loading drawable is used.
		if (placeholder <= 0) {
			view.setImageResource(R.drawable.loading);

		} else {
			view.setImageResource(placeholder);
		}
	}

}
