/*
 * Loads and shows one list icon from a file path. loadBitmap first checks the shared bitmap cache
 * by path; on a miss it decodes the file through a FileStreamSource at 128 by 128 and caches only
 * decodes that succeed. display hands a bitmap to the adapter, or shows the unknown icon when it
 * is null.
 */
package com.veldavel.xwidget_pro.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.util.BitmapLoader;
import com.veldavel.xwidget_pro.util.BitmapSource;

class IconLoadTask implements BitmapSource{
	LocalWidgetAdapter owner;
	ImageView target;
	String path;
	public IconLoadTask(LocalWidgetAdapter owner, String path,
			ImageView imageView) {
		this.owner=owner;
		this.path=path;
		this.target=imageView;
	}
	@Override
	public void display(ImageView view, Bitmap bitmap) {
		if(bitmap==null){
			view.setImageResource(R.drawable.unknown_icon);
			return;
		}
		// The bitmap goes to the target stored at construction, not to the view argument.
		owner.showBitmap(target,bitmap);
	}
	@Override
	public Bitmap loadBitmap() {
		Bitmap bitmap=(Bitmap)XWLib.bitmapCache.get(path);
		if(bitmap==null){
			bitmap=BitmapLoader.decodeBitmap(new FileStreamSource(this), 128, 128);
			if(bitmap!=null)XWLib.bitmapCache.put(path, bitmap);
		}
		return bitmap;
	}

}
