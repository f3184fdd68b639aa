/*
 * Puts file and source images into ImageViews and does slow loading in AsyncTasks. tasks maps each
 * view to the last load task started for it, and the tasks clear the view's entry when they finish
 * or are cancelled, so cancelLoad can stop pending work. The delayed loaders cancel first, then
 * post a runnable that starts the load after delay milliseconds.
 */
package com.veldavel.xwidget_pro.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

	static Map tasks = new HashMap();
	
	public static void cancelLoad(ImageView view) {
		AsyncTask task = (AsyncTask)tasks.get(view);		
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		tasks.remove(view);
	}
	
	public static void showBitmapWithFade(ImageView view, Bitmap thumbnail) {
		Drawable loadingThumbnail = view.getDrawable();
		// When nothing is shown yet, the fade starts from the loading drawable.
		if (loadingThumbnail == null) {
			loadingThumbnail = view.getResources().getDrawable(R.drawable.loading);
		} else {
			if (loadingThumbnail instanceof TransitionDrawable) {
				// Starting from a previous fade's second layer keeps transitions from nesting; if
				// that layer already holds this bitmap, nothing changes.
				loadingThumbnail = ((TransitionDrawable)loadingThumbnail).getDrawable(1);
				if (thumbnail.equals(((BitmapDrawable)loadingThumbnail).getBitmap())) {
					//view's already using the thumbnail
					return;
				}
			}
		}
		Drawable[] transitionDrawable = new Drawable[2];
		transitionDrawable[0]=loadingThumbnail;
		transitionDrawable[1]=new BitmapDrawable(view.getResources(), thumbnail);
		TransitionDrawable drawable = new TransitionDrawable(transitionDrawable);
		drawable.setCrossFadeEnabled(true);		
		view.setImageDrawable(drawable);
		// Cross-fade length in milliseconds.
		int duration = 800;
		drawable.startTransition(duration);
	}
	
	public static void loadFromSourceDelayed(ImageView imageView, BitmapSource source, int delay) {
		cancelLoad(imageView);
		imageView.postDelayed(new SourceLoadRunnable(source, imageView), delay);
	}
	
	public static void loadFileDelayed(ImageView imageView, File file, int delay) {		
		cancelLoad(imageView);
		imageView.postDelayed(new FileLoadRunnable(file, imageView), delay);
	}
	
	public static void loadFromSource(BitmapSource source, ImageView view) {
		AsyncTask task = new SourceLoadTask(source, view);
		// Replaces any earlier entry for this view without cancelling it.
		tasks.put(view, task);
		task.execute(new File[0]);
	}
	
	public static void loadFile(File file, ImageView imageView) {
		String absolutePath = file.getAbsolutePath();		
		// The content description marks the path the view shows; it is set before the checks
		// below, so a repeat call for the same path does nothing.
		if (absolutePath.equals(imageView.getContentDescription())){
			return;
		} else {
			imageView.setContentDescription(absolutePath);
		}
		if(!file.exists()) {
			imageView.setImageResource(R.drawable.filedialog_file);
			return;
		}
		if (!file.canRead()) {
			imageView.setImageResource(R.drawable.unknown_icon);
			return;
		}
		if (file.isDirectory()) {
			int id = R.drawable.folder;
			if (file.equals(Environment.getExternalStorageDirectory())) {
				id = R.drawable.folder_root;	
			}
			imageView.setImageResource(id);
			return;
		}
		// Cached bitmaps are looked up by absolute path, then by extension; a thumbnail task
		// starts only when both miss.
		Bitmap thumbnail = (Bitmap)XWLib.bitmapCache.get(absolutePath);
		if (thumbnail == null) {
			String extension = FileUtil.getExtension(file);
			thumbnail = (Bitmap)XWLib.bitmapCache.get(extension);
		}
		if (thumbnail != null) {
			imageView.setImageBitmap(thumbnail);
		} else {
			AsyncTask task = new FileThumbnailTask(file, imageView);
			tasks.put(imageView, task);
			task.execute(new File[]{file});
		}
	}
	
}
