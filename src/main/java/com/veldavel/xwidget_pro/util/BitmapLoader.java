/*
 * Decodes a bitmap from an InputStreamSource and shrinks large images by subsampling. When both
 * limits are positive, the source is opened twice: first to read only the bounds, then to decode
 * the pixels with a sample size. The source's shouldClose() decides whether each stream is closed
 * here.
 */
package com.veldavel.xwidget_pro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader
{
	
	public static Bitmap decodeBitmap(com.veldavel.xwidget_pro.util.InputStreamSource in)
	{
		return decodeBitmap(in, XWLib.screenHeight, XWLib.screenWidth);
	}
	public static Bitmap decodeBitmap(com.veldavel.xwidget_pro.util.InputStreamSource in,int maxWidth, int maxHeight)
	{
		InputStream bitmap_ins ;
		try
		{
			// openStream() declares no IOException, but implementations may still throw one
			if (false)
			{
				throw (IOException) null;
			}
			bitmap_ins = in.openStream();
			if (bitmap_ins == null) return null; // no such file (e.g. a widget without Default.png)
		} catch (IOException e)
		{
			Log.w("BitmapUtil", "getBitmapByMaxPix:InputStream is null");
			return null;
		}
		BitmapFactory.Options options = null;
		// A non-positive limit leaves options null, so the image decodes once at full size.
		if (maxWidth > 0 && maxHeight > 0)
		{
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bitmap_ins, null, options);
			if(in.shouldClose()){
				try
				{
					bitmap_ins.close();
				}
				catch (IOException e2)
				{
				}
			}
			int width = options.outWidth;
			int height = options.outHeight;
			// The sample size is the larger of the two integer ratios: 3000x2000 with limits
			// 1000x800 gives ratios 3 and 2, so the sample size is 3.
			if(width>maxWidth||height>maxHeight){
				int ratioHeight = options.outHeight/ maxHeight;
				int ratioWidth = options.outWidth / maxWidth;
				int value=Math.max(ratioHeight, ratioWidth);
				options.inSampleSize=value;
			}
			options.inJustDecodeBounds=false;
		}
		Bitmap result;
		try
		{
				// The bounds pass consumed the first stream, so a fresh one is opened.
				if (options != null) bitmap_ins = in.openStream();
				result=BitmapFactory.decodeStream(bitmap_ins, null, options);
		} catch (Exception e)
		{
			return null;
		}
		if(in.shouldClose()){
			try
			{
				bitmap_ins.close();
			}
			catch (IOException e2)
			{
			}
		}
		return result;
	}
}
