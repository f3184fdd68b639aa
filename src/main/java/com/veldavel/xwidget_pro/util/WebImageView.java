/*
 * An ImageView that serves http and https URIs from a shared in-memory bitmap cache and, on a
 * miss, runs an ImageLoadTask on one static thread pool shared by every instance. loadImage
 * replaces any pending task, and detaching the view cancels it. setImageURI does nothing unless a
 * cache folder is set, and the constructor sets one only while external storage is mounted.
 */
package com.veldavel.xwidget_pro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步加载网络图片的ImageView
 */
public class WebImageView extends ImageView {
	private static final int cpuCount = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * With 8 cores the pool keeps max(2, min(7, 4)) = 4 core threads and allows up to 17; with one
	 * core it still keeps 2.
	 */
	private static final int corePoolSize = Math.max(2,
			Math.min(cpuCount - 1, 4));
	private static final int maxPoolSize = cpuCount * 2 + 1;
	/**
	 * setImageURI looks bitmaps up by Uri; the constructor argument is 4 * 1024 * 1024 = 4194304.
	 */
	public static final LruCache bitmapCache = new BitmapCache(4 * 1024 * 1024);
	// 共用一个后台线程池
	private static final ThreadFactory threadFactory = new WebImageThreadFactory();
	public static final Executor executor;
	static {
		ThreadPoolExecutor exec = new ThreadPoolExecutor(corePoolSize,
				maxPoolSize, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(),
				threadFactory);
		// Lets even core threads exit after 30 idle seconds, so an idle pool holds no threads.
		exec.allowCoreThreadTimeOut(true);
		executor = exec;
	}

	private int srcResId = 0;

	public WebImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Read after delegating to the other constructor; this resource id is passed to every load
		// task and is 0 when android:src is absent.
		srcResId = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "src", 0);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only this check concerns external storage; the folder actually used is the app's
		// internal cache directory.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheFolder = null;
			return;
		}

		cacheFolder = getContext().getCacheDir().getAbsolutePath();
		File cf = new File(cacheFolder);
		if (!cf.exists()) {
			cf.mkdirs();
		}
	}

	public static Bitmap decodeBitmap(String imgPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only reads the dimensions into opts.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opts);
		int MAX_RECT_SIZE = 4 * 1600;
		// 超过上限的图片按128像素缩小采样
		if (opts.outHeight > MAX_RECT_SIZE || opts.outWidth > MAX_RECT_SIZE) {
			// Height 8000 and width 3000 exceed the 6400 limit and give ceil(max(62.5, 23.44)) =
			// 63.
			opts.inSampleSize = (int) Math.ceil(Math.max(opts.outHeight
					/ 128f, opts.outWidth / 128f));
			opts.inJustDecodeBounds = false;
			Log.d("WebImageView", "rect original h=" + opts.outHeight + ",w="
					+ opts.outWidth);
			try {
				// If decoding returns null, getHeight throws, and the catch turns that into a null
				// result.
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
				Log.d("WebImageView", "rect scaled h=" + bitmap.getHeight()
						+ ",w=" + bitmap.getWidth());
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				return BitmapFactory.decodeFile(imgPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void clearCache() {
		if (bitmapCache != null) {
			bitmapCache.evictAll();
		}
	}

	private AsyncTask loadTask;
	public boolean animateOnLoad = false;

	@SuppressLint("StaticFieldLeak")
	private AsyncTask createTask(Uri imgUri) {
		return new ImageLoadTask(imgUri, srcResId, this);
	}

	public static String toCacheKey(String uri) {
		if (uri != null) {
			return HashUtil.md5(uri, null);
		}
		return null;
	}

	private void cancelTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	public void loadImage(Uri imgUri) {
		cancelTask();
		loadTask = createTask(imgUri);
		try {
			// A fresh task is created on each call because an AsyncTask runs only once; the
			// previous task was already cancelled with interruption.
			loadTask.executeOnExecutor(executor, new Uri[] { imgUri });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.finalize();
	}

	String cacheFolder;

	public String getCacheFolder() {
		return cacheFolder;
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelTask();
	}

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	@Override
	public void setImageURI(Uri uri) {
		if (uri == null) {
			return;
		}
		// 如果未设置缓存目录
		if (this.cacheFolder == null) {
			Log.w(getClass().getSimpleName(),
					"not set cache folder,image will not download");
			return;
		}
		String scheme = uri.getScheme();
		// http协议
		if (scheme != null && scheme.startsWith("http")) {
			Bitmap b = (Bitmap) bitmapCache.get(uri);
			if (b != null) {
				this.setImageBitmap(b);
				if (this.animateOnLoad) {
					// On a cache hit with animateOnLoad set, the bitmap is also passed to a
					// listener that runs on the next global layout.
					this.getViewTreeObserver().addOnGlobalLayoutListener(new ImageSizeLayoutListener(this, b, this));
				}
			} else {
				loadImage(uri);
			}
		} else {
			// 一般协议，直接使用
			super.setImageURI(uri);
		}
	}
}
