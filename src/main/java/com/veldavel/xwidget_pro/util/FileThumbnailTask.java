/*
 * Loads one file's thumbnail through XWLib in the background. It shows the thumbnail with a fade,
 * or a generic file icon when none comes back. Completion and cancellation both remove the view's
 * entry from ImageLoader.tasks.
 */
package com.veldavel.xwidget_pro.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;

import java.io.File;

final class FileThumbnailTask extends AsyncTask<File, Integer, Bitmap> {
	
	final File file;
	final ImageView view;
	
	FileThumbnailTask(File file, ImageView view) {
		this.file = file;
		this.view = view;
	}
	
	protected Bitmap loadThumbnail(File... params) {
		File file = params[0];
		Bitmap thumbnail = XWLib.getInstance().getFileBitmap(file);
		return thumbnail;
	}
	
	protected void deliverThumbnail(Bitmap thumbnail) {
		if (thumbnail != null) {
			ImageLoader.showBitmapWithFade(view, thumbnail);			
		} else {
			view.setImageResource(R.drawable.filedialog_file);
		}
		ImageLoader.tasks.remove(view);	
	};
	
	@Override
	protected Bitmap doInBackground(File... params) {
		return loadThumbnail(params);
	}
	
	@Override
	protected void onCancelled() {
		ImageLoader.tasks.remove(view);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		deliverThumbnail(result);
	}
	
	@Override
	protected void onPreExecute() {
		String extension = FileUtil.getExtension(file);
		// APK files show the Android icon as a placeholder while the thumbnail loads.
		if (".apk".equalsIgnoreCase(extension)) {
			view.setImageResource(R.drawable.android);	
		} 
	}
	
}
