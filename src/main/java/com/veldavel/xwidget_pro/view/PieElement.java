/*
 * Draws a pie sector as two filled wedges: a background wedge spanning the full sweep from
 * startAngle and a foreground wedge spanning percent of that sweep. parseAttributes configures a
 * Background fill for each wedge and builds both paths; handleEvent takes a new percent and
 * rebuilds them. drawContent clips each fill to its path, background first so the foreground
 * covers it. The paths use the size at the time updatePaths runs.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.drawing.Background;

public class PieElement extends WidgetElement {
	protected float percent=0;
    protected int startAngle = -90;
	protected int sweepAngle =360;
	protected int backStyle = 1;
	protected int foreStyle =1;
	
	protected Path foreArc;
	protected Path backArc;
	protected Path sliceClipPath;
	protected Background backFill;
	protected Background foreFill;
	protected boolean unset =true;

	
	public PieElement(AbstractWidget owner)
	{
		super(owner);
		this.backFill =new Background(owner);
		this.foreFill = new Background(owner);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// Any exception while drawing is caught, and the rest of the pie is skipped.
		try {
		canvas.save();
		paint.reset();
		
		backFill.drawClipped(canvas, this,backArc,paint);
		canvas.restore();
		
		canvas.save();
		paint.reset();
		foreFill.drawClipped(canvas, this, foreArc, paint);
		canvas.restore();
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public void handleEvent(Object obj) {
		try {
			float percent = StyleUtils.parseFloatOrZero(obj.toString());
			// unset makes the first event rebuild the paths even when the value equals the parsed
			// attribute.
			if(!unset&&percent ==this.percent) return;
			unset =false;
			this.percent = percent;
			this.updatePaths(0);
			this.invalidate();
		} 
		catch(Exception e)
		{
		}
		
	}

	@Override
	public boolean parseAttributes(AttributeSet attrs) {
		
		boolean ret = super.parseAttributes(attrs);
		// The attribute is read as an integer percent, e.g. 25 for a quarter of the sweep.
		percent = attrs.getAttributeIntValue(null, "percent", 0);
        startAngle = attrs.getAttributeIntValue(null,"startAngle", startAngle);
		// The endAngle attribute is used as the sweep length passed to addArc, not as an absolute
		// angle.
		sweepAngle =attrs.getAttributeIntValue(null, "endAngle", sweepAngle);
		backStyle = attrs.getAttributeIntValue(null, "back.style",backStyle);
		foreStyle = attrs.getAttributeIntValue(null, "fore.style",foreStyle);
		backFill.solid.color = StyleUtils.parseColor(attrs.getAttributeValue(null, "back.color"),Color.WHITE);
		// Style 1 fills with a solid color, 2 with a gradient, and any other value enables
		// neither.
		backFill.solid.enabled = backStyle ==1;
		backFill.gradient.enabled =backStyle ==2;
		backFill.gradient.startColor = StyleUtils.parseColorOrBlack(attrs.getAttributeValue(null, "back.gradient.startColor"));
		backFill.gradient.endColor = StyleUtils.parseColor(attrs.getAttributeValue(null, "back.gradient.stopColor"),Color.WHITE);
		backFill.gradient.shape = attrs.getAttributeIntValue(null, "back.gradient.style",1);
		backFill.gradient.direction =attrs.getAttributeIntValue(null, "back.gradient.direction",0);
		
		foreFill.solid.color = StyleUtils.parseColor(attrs.getAttributeValue(null, "fore.color"),Color.WHITE);
		foreFill.solid.enabled = foreStyle==1;
		foreFill.gradient.enabled =foreStyle ==2;
		foreFill.gradient.startColor = StyleUtils.parseColorOrBlack(attrs.getAttributeValue(null, "fore.gradient.startColor"));
		foreFill.gradient.endColor =StyleUtils.parseColor(attrs.getAttributeValue(null, "fore.gradient.stopColor"),Color.WHITE);
		foreFill.gradient.shape =attrs.getAttributeIntValue(null, "fore.gradient.style",1);
		foreFill.gradient.direction =attrs.getAttributeIntValue(null, "fore.gradient.direction",0);
		updatePaths(0);
		return ret;
		
	}


	// index 0 rebuilds both arcs, 1 only the foreground, 2 only the background
	protected void updatePaths(int index) {
		if(foreArc ==null)
		{
			foreArc = new Path();
		}
		if(backArc==null)
		{
			backArc=new Path();
		}
		// The arc's oval is the whole element box, so a non-square element gives an elliptical
		// pie.
		RectF rect = new RectF(0,0,getWidth(),getHeight());
		if(index ==1||index ==0)
		{
		foreArc.reset();
		foreArc.moveTo(getWidth()/2, getHeight()/2);
		// The arc, the line back to the center and close form a wedge; percent 25 with sweep 360
		// spans 90 degrees, from -90 (straight up on the y-down canvas) to 0.
		foreArc.addArc(rect, startAngle, this.percent*sweepAngle/100);
		foreArc.lineTo(getWidth()/2, getHeight()/2);
		foreArc.close();
		}
		if(index ==2||index==0)
		{
		backArc.reset();
		backArc.moveTo(getWidth()/2, getHeight()/2);
		backArc.addArc(rect, startAngle, sweepAngle);
		backArc.lineTo(getWidth()/2, getHeight()/2);
		backArc.close();
		}
		
		
	}

	@Override
	public String getTagName() {
		
		return "pie";
	}


}
