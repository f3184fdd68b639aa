/*
 * Runs a BitmapSource's loadBitmap on a background thread and passes the result to its display
 * method on the UI thread, together with the target view.
 */
package com.veldavel.xwidget_pro.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

final class SourceLoadTask extends AsyncTask<File, Integer, Bitmap>{
	final BitmapSource source;
	final ImageView view;
	
	SourceLoadTask(BitmapSource source, ImageView view) {
		this.source = source;
		this.view = view;
	}
	
	protected Bitmap loadBitmap(File...files) {
		return source.loadBitmap();
	};
	
	protected void deliverBitmap(Bitmap bitmap) {
		source.display(view, bitmap);
		// Clears this view's entry in ImageLoader.tasks, as onCancelled also does.
		ImageLoader.tasks.remove(view);
	};
	
	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected Bitmap doInBackground(File... params) {
		return loadBitmap(params);
	}
	
	@Override
	protected void onCancelled() {
		ImageLoader.tasks.remove(view);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		deliverBitmap(result);
	}


}
