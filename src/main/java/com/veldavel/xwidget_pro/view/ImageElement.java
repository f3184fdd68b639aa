/*
 * Draws one bitmap inside the element's box, placed according to a wrap mode, alignment and
 * stretch margins read from the layout attributes. setSrc loads the image through loadBitmap,
 * which checks a static cache keyed by resolved path before asking the parent widget to decode it.
 * drawContent reloads the bitmap if it is missing or recycled, lays it out for the current wrap
 * mode, and recycles it afterwards when the parent is disabled or the pixels exceed 256 KiB, so
 * the next draw loads it again. parseAttributes reads the sizing attributes before calling setSrc
 * because thumbnail decoding needs them.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.util.StyleUtils;

import java.util.HashMap;
import java.util.Map;

public class ImageElement extends WidgetElement {

	private int vAlign;
	private int hAlign;
	private boolean autoSize;
	private Bitmap bitmap;
	private boolean thumbnailMode;
	private Rect stretchMargins = new Rect();
	private short wrapMode = 0;
	private Rect destRect = new Rect();
	private Rect srcRect = new Rect();
	
	String src = "";
	/**
	 * Shared by every ImageElement and keyed by the resolved path; loadBitmap skips recycled
	 * entries and overwrites them with a fresh decode.
	 */
	public static Map bitmapCache=new HashMap();

	public ImageElement(AbstractWidget owner) {
		super(owner);
	}

	@Override
	public void handleEvent(Object obj) {
		
		setSrc((String)obj);
	}

	@Override
	public boolean parseAttributes(AttributeSet attrs) {
		super.parseAttributes(attrs);
		
		wrapMode =(short) attrs.getAttributeIntValue(null, "wrapMode", 0);
		autoSize = attrs.getAttributeBooleanValue(null, "autoSize", false);
		thumbnailMode = attrs.getAttributeBooleanValue(null, "thumbnailMode", false);
		hAlign = attrs.getAttributeIntValue(null, "hAlign", 0);
		vAlign = attrs.getAttributeIntValue(null, "vAlign", 0);
		// An unwrapped image with a scale factor has the scale built into its size and becomes a
		// centered fit-inside image, e.g. a 100x40 element at scale 1.5 becomes 150x60 with
		// wrapMode 1.
		if(wrapMode ==0&&scale!=1.0f&&scaleEnabled)
		{
			width=(int)(width*scale);
			height=(int)(height*scale);
			wrapMode=1;
			scale =1;
			vAlign=1;
			hAlign=1;
			autoSize=false;
			rotateCenterX*=scale;
			rotateCenterY*=scale;
		}
		// Only wrapMode 3 uses these margins, as the bitmap's fixed border widths in pixels.
		stretchMargins = StyleUtils.parseRect(attrs.getAttributeValue(null, "stretchMargins"));
		// Runs last so that thumbnail decoding sees the final width and height.
		setSrc(attrs.getAttributeValue(null, "src"));
		return false;
	}
	protected boolean scaleEnabled=true;
	@Override
	public void setHeight(int height) {
		// Auto-sized images ignore setHeight and setWidth.
		if(autoSize) return;
		super.setHeight(height);
	}
	@Override
	public void setWidth(int width) {
		if(autoSize) return;
		super.setWidth(width);
	}
	@Override
	public void drawContent(Canvas canvas) {
		
		if(canvas==null) return;
			super.drawContent(canvas);
			if(this.getSrc()==null||this.getSrc().length()==0) return;
			// The bitmap is reloaded after the size-based recycle at the end of this method.
			if(bitmap==null||bitmap.isRecycled())
			{
				bitmap = loadBitmap(getSrc(), null);
			}
			if(bitmap ==null) return;
			if(autoSize)
			{
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
			paint.reset();
			paint.setSubpixelText(true);
			paint.setAntiAlias(true);
			
			canvas.save();
			int bmpHeight = bitmap.getHeight();
			int bmpWidth = bitmap.getWidth();
			if (autoSize) {
				canvas.drawBitmap(bitmap, 0, 0, paint);
			} else {
				// The box and bitmap aspect ratios decide which axis limits scaling, e.g. a
				// 200x100 box gives 2.0.
				float dectR = (float)width / (float)height;
				float bmpR = (float)bmpWidth / (float)bmpHeight;
				switch (wrapMode) {
				default:// original size, aligned
					// Alignment 0 is left or top, 1 centers and 2 is right or bottom: with width
					// 200, bitmap 100 and hAlign 2, (100*2)>>1 puts the left edge at 100. Wrap
					// mode 0 and every unlisted value take this branch.
					destRect.left = (width - bmpWidth) * hAlign >> 1;
					destRect.top = (height- bmpHeight) * vAlign >> 1;
					canvas.drawBitmap(bitmap, destRect.left,destRect.top,paint);
					break;
				case 4:// tile
					destRect.set(0, 0, getWidth(), this.getHeight());
					// Repeats the bitmap across the element's full width and height in both
					// directions.
					BitmapDrawable bd = new BitmapDrawable(this.getParent().getContext().getResources(), bitmap);
					bd.setBounds(destRect.left, destRect.top, destRect.right, destRect.bottom);
					bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					bd.draw(canvas);
					break;
				case 5: {// fit inside, keeping the aspect ratio
					// Scales to touch the limiting sides: a 50x50 bitmap in a 200x100 box has the
					// wider box ratio, so it becomes 100x100 and, centered, starts at x=50.
					if (dectR > bmpR) {
						bmpWidth = bmpWidth * height / bmpHeight;
						bmpHeight = height;
					} else {
						bmpHeight = bmpHeight * width / bmpWidth;
						bmpWidth = width;
					}
					destRect.left = (width - bmpWidth) * hAlign >> 1;
					destRect.top = (height - bmpHeight) * vAlign >> 1;
					destRect.right = destRect.left + bmpWidth;
					destRect.bottom = destRect.top + bmpHeight;
					canvas.drawBitmap(bitmap, null, destRect, paint);
					break;
				}
				
				case 1: {// fit inside, only shrinks larger bitmaps
					// Unlike mode 5 this never enlarges: a 40x40 bitmap in a 200x100 box keeps its
					// size and is only aligned.
					if (dectR >= bmpR && bmpHeight > this.getHeight())
					{
						bmpWidth = bmpWidth * height / bmpHeight;
						bmpHeight = height;
					}
					else if (dectR <= bmpR && bmpWidth > this.getWidth())
					{
						bmpHeight = bmpHeight * width / bmpWidth;
						bmpWidth = width;
					}
					destRect.left = (width - bmpWidth) * hAlign >> 1;
					destRect.top = (height - bmpHeight) * vAlign >> 1;
					destRect.right = destRect.left + bmpWidth;
					destRect.bottom = destRect.top + bmpHeight;
					canvas.drawBitmap(bitmap, null, destRect, paint);
					break;
				}
				case 2: {// fill, keeping the aspect ratio
					int drawWidth;
					int drawHeight;
					
					// Scales to cover the whole box, so one side overflows: a 50x50 bitmap in a
					// 200x100 box becomes 200x200, and centering sets top to (100-200)>>1 = -50.
					boolean wrapWidth = dectR > bmpR;
					if (wrapWidth) {
						drawWidth = width;
						drawHeight = bmpHeight * drawWidth / bmpWidth;
					} else {
						drawHeight = height;
						drawWidth = bmpWidth * drawHeight / bmpHeight;
					}
					destRect.left = (width - drawWidth) * hAlign >> 1;
					destRect.top = (height - drawHeight) * vAlign >> 1;
					destRect.right = destRect.left + drawWidth;
					destRect.bottom = destRect.top + drawHeight;
					canvas.drawBitmap(bitmap, null, destRect, paint);
					break;
				}
				
				case 3: {// stretch the center, keep the margins
					// Nine-part stretch: the center part stretches on both axes, the edge strips
					// on one axis, and the four corners are copied at their bitmap size.
					int drawWidth = width;
					int drawHeight = height;
					destRect.left = stretchMargins.left;
					destRect.top = stretchMargins.top;
					destRect.right = drawWidth - stretchMargins.right;
					destRect.bottom = drawHeight - stretchMargins.bottom;
					srcRect.set(stretchMargins.left, stretchMargins.top, bmpWidth - stretchMargins.right, bmpHeight - stretchMargins.bottom);
					canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					if (stretchMargins.left > 0) {// left
						srcRect.set(0, stretchMargins.top, stretchMargins.left, bmpHeight - stretchMargins.bottom);
						destRect.set(0, stretchMargins.top, stretchMargins.left, drawHeight - stretchMargins.bottom);
						canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					}
					if (stretchMargins.right > 0) {// right
						srcRect.set(bmpWidth - stretchMargins.right, stretchMargins.top, bmpWidth, bmpHeight - stretchMargins.bottom);
						destRect.set(drawWidth - stretchMargins.right, stretchMargins.top, drawWidth, drawHeight - stretchMargins.bottom);
						canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					}
					if (stretchMargins.top > 0) {// top
						srcRect.set(stretchMargins.left, 0, bmpWidth - stretchMargins.right, stretchMargins.top);
						destRect.set(stretchMargins.left, 0, drawWidth - stretchMargins.right, stretchMargins.top);
						canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					}
					if (stretchMargins.bottom > 0) {// bottom
						srcRect.set(stretchMargins.left, bmpHeight - stretchMargins.bottom, bmpWidth - stretchMargins.right, bmpHeight);
						destRect.set(stretchMargins.left, drawHeight - stretchMargins.bottom, drawWidth - stretchMargins.right, drawHeight);
						canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					}
					// Corners are drawn even when a margin is 0, in which case the rectangle is
					// empty.
					srcRect.set(0, 0, stretchMargins.left, stretchMargins.top);// left-top
					destRect.set(0, 0, stretchMargins.left, stretchMargins.top);// left-top
					canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					srcRect.set(bmpWidth - stretchMargins.right, 0, bmpWidth, stretchMargins.top);// right-top
					destRect.set(drawWidth - stretchMargins.right, 0, drawWidth, stretchMargins.top);// right-top
					canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					srcRect.set(bmpWidth - stretchMargins.right, bmpHeight - stretchMargins.bottom, bmpWidth, bmpHeight);// right-bottom
					destRect.set(drawWidth - stretchMargins.right, drawHeight - stretchMargins.bottom, drawWidth, drawHeight);// right-bottom
					canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					srcRect.set(0, bmpHeight - stretchMargins.bottom, stretchMargins.left, bmpHeight);// left-bottom
					destRect.set(0, drawHeight - stretchMargins.bottom, stretchMargins.left, drawHeight);// left-bottom
					canvas.drawBitmap(bitmap, srcRect, destRect, paint);
					break;
				}
				}
			}
			canvas.restore();
			// 1024*256 is 262144 bytes, exactly a 256x256 ARGB_8888 bitmap, so anything larger is
			// freed after each draw and decoded again on the next one.
			if((!this.getParent().enabled || this.bitmap.getRowBytes()*this.bitmap.getHeight()>1024*256)&&!this.bitmap.isRecycled())
			{
				this.bitmap.recycle();
				this.bitmap = null;
				System.gc();
			}
		

	}
	public void setSrc(String value)
	{
		// A null or empty source clears the bitmap.
		if(value==null||value.length()==0)
		{
			if(src==value)return;
			this.src = value;
			this.setBitmap(null);
			this.invalidate();
			return;
		}
		// Setting the same path again neither reloads nor redraws.
		if(value.equals(this.src)) return;
		this.src = value;
		Bitmap bmp =null;
	    
		{
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPurgeable=true;//makes the system to purege bitmap buffer when free memory is low. or and re-construct it when needs to use it
			// The thumbnail branch of loadBitmap builds its own options and ignores these.
			bmp = loadBitmap(value,option);
		}
		setBitmap(bmp);
		this.invalidate();
	}
    protected Bitmap loadBitmap(String bmp,BitmapFactory.Options option) {
    	Bitmap ret =null;
    	// The cache is checked in both modes, but only full decodes are stored in it.
    	Bitmap bitmap = (Bitmap) bitmapCache.get(this.getParent().resolvePath(bmp));
    	if(bitmap !=null&&!bitmap.isRecycled())
    	{
    		return bitmap;
    	}
    	if (!thumbnailMode) 
    	{
			ret = this.getParent().loadBitmap(bmp,option);
			if(ret!=null)
			{
			bitmapCache.put(this.getParent().resolvePath(bmp), ret);
			}
		} else {
			// decode a down-sampled copy first, then crop it to the element size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(this.getParent().resolvePath(bmp), options);
			int h = options.outHeight;
			int w = options.outWidth;
			int s = 1;
			// Picks a power-of-two sample size that keeps the decode at least as large as the
			// element on one axis: a 1000x800 file for a 100x100 element halves to 500x400, then s
			// grows to 4 and the decode is 250x200.
			if (h > height || w > width) {
				h /= 2;
				w /= 2;
				while (h / s > height && w / s > width) {
					s *= 2;
				}
			}
			options.inSampleSize = s;
			options.inJustDecodeBounds =false;
			bitmap = BitmapFactory.decodeFile(this.getParent().resolvePath(bmp), options);
			// Scales and center-crops the decode to exactly width by height, recycling the
			// intermediate bitmap.
			ret = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
    	return ret;
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		// Only swaps the reference; callers invalidate when they need a redraw.
		if(this.bitmap ==bitmap) return;
		this.bitmap = bitmap;
	}


	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}


	@Override
	public String getTagName() {
		return "image";
	}

	public String getSrc() {
		return this.src;
	}

	@Override
	public void restoreSavedState()
	{
		super.restoreSavedState();
		//get the starting value of element to check
		String iniSrc = this.getString("src", "");
		
		Log.d("img", "iniSrc="+iniSrc);
		if(iniSrc!=null&&iniSrc.length()>0)
		{
			this.setSrc(iniSrc);
			Log.d("img", "setSrc, src="+src);
		}
	}

}
