/*
 * Shows a string of decimal digits as a row of frames cut from a digit sprite sheet. handleEvent
 * validates the new value, parseValues turns it into zero-padded digit indexes, and the cached
 * bitmap is dropped so the next draw calls this class's loadBitmap. That method loads the sheet
 * once through ImageElement, splits it into equal frames and copies one frame per digit into a new
 * bitmap, leaving the separation between frames.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import com.veldavel.xwidget_pro.app.AbstractWidget;

public class NumberImageElement extends ImageElement {

	private String values;
	private int[] digitValues = null;
	
	private int frameCount=10;
	private int digits =1;
	private int separation =0;
	private int direction;
	private boolean vertical =false;
	private int frameWidth=0;
	private int frameHeight =0;
	
	Bitmap sheet = null;
	
	public NumberImageElement(AbstractWidget owner) {
		super(owner);
		
	}
	private void parseValues()
	{
		if(values==null||values=="")
		{
			values ="";
			digitValues = null;
			return;
		}
		// pad with leading zeros up to the configured number of digits
		digitValues = new int[Math.max(values.length(), digits)];
		// Pads on the left: with digits 4 and values "42" the array becomes [0,0,4,2].
		int offset = digitValues.length - values.length();
		try {
			for(int i=0;i<values.length();i++)
			{
				digitValues[i+offset]=Integer.parseInt(""+values.charAt(i));
			}
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		}
		
	}

	@Override
	protected Bitmap loadBitmap(String bmp,BitmapFactory.Options options) {
		if(digitValues==null||"".equals(values.trim()))
		{
			// With no value the element draws a blank transparent bitmap of its own size.
			return Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		}
		if(sheet ==null&&(sheet=super.loadBitmap(bmp, options))==null) {
			return null;
		}
		int sheetWidth =sheet.getWidth();
		int sheetHeight = sheet.getHeight();
		// Direction 0 chooses by shape (taller than wide means frames are stacked), 2 forces
		// vertical and any other value horizontal.
		vertical =direction ==0 ?sheetHeight>sheetWidth:direction ==2;
		Rect srcRect = new Rect();
		Rect dstRect = new Rect();
		if(vertical)
		{
			frameWidth =sheetWidth;
			frameHeight =sheetHeight/frameCount;
		}
		else
		{
			frameWidth =sheetWidth/frameCount;
			frameHeight =sheetHeight;
		}
		// Width is one frame per digit plus the gaps between them: frames 20 wide, separation 2
		// and 3 digits give 22*3-2 = 64.
		Bitmap buffer = Bitmap.createBitmap((frameWidth+this.separation)*digitValues.length-this.separation, frameHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(buffer);
		for(int i=0;i<digitValues.length;i++)
		{
			
			if(vertical)
			{
				srcRect.left =0;
				// Digit d selects frame d, so a sheet of frameCount frames covers digits 0 to
				// frameCount-1.
				srcRect.top=digitValues[i]*this.frameHeight;
			}
			else
			{
				srcRect.left=digitValues[i]*this.frameWidth;
				srcRect.top=0;
			}
			
			srcRect.right = srcRect.left+this.frameWidth;
			srcRect.bottom = srcRect.top+frameHeight;
			dstRect.left=(frameWidth+this.separation)*i;
			dstRect.top=0;
			dstRect.right = dstRect.left+this.frameWidth;
			dstRect.bottom = dstRect.top+frameHeight;
		    c.drawBitmap(sheet, srcRect, dstRect, null);
		
		}
		return buffer;
	}

	@Override
	public void handleEvent(Object obj) {
		String str = "";
		if(obj!=null&&obj.toString().length() !=0)
		{
			str = obj.toString().trim();
			// Values with any non-digit are logged and ignored; null or empty clears the display.
			if(!str.matches("\\d+"))
			{
				Log.e(this.toString(), "attribute values is not a number:"+str);
				return;
			}
			if(str.equals(values)) return;
		}
		values = str;
		parseValues();
		this.setBitmap((Bitmap)null);
		this.invalidate();
	}

	@Override
	public boolean parseAttributes(AttributeSet attrs) {
		
		super.parseAttributes(attrs);
		frameCount = attrs.getAttributeIntValue(null, "frameCount", frameCount);
		if(frameCount <=0)
			frameCount = 10;
		digits = attrs.getAttributeIntValue(null, "digits", digits);
		separation =attrs.getAttributeIntValue(null, "separation", separation);
		direction = attrs.getAttributeIntValue(null, "direction", 0);
		String iniValue = attrs.getAttributeValue(null, "values");
		// Applied after super.parseAttributes, whose setSrc call ran before any digits existed and
		// so produced the blank bitmap; this resets it so the digits are drawn.
		handleEvent(iniValue);
		return false;
	}

	@Override
	public String getTagName() {
		
		return "numbImage";
	}
	

}
