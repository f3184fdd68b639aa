/*
 * Draws one straight line across the element's box with a configurable pen. parseAttributes reads
 * the line type and pen settings; every drawContent resets the shared paint, recomputes the
 * endpoints from the current size and applies color, width, join, cap and an optional dash pattern
 * before drawing.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.util.StyleUtils;

public class LineElement extends WidgetElement {

	protected int lineType =0;
	protected int penSize =1;
	protected int penColor =Color.BLACK;
	private float startX;
	private float startY;
	private float endX;
	private int penJoinIndex;
	private float endY;
	private int penCap;
	private int dashStyle;
	private PathEffect dashEffect;
	private Paint.Join penJoin;
	
	public LineElement(AbstractWidget view) {
		super(view);
		
	}

	@Override
	protected void drawContent(Canvas canvas) {
		
		paint.reset();
		// Endpoints follow the current size, so a resized element redraws correctly.
		computeEndpoints();
		
		paint.setColor(penColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(penSize);
		paint.setStrokeJoin(this.penJoin);
		if(dashStyle>0)
		{
			// The dash effect is built once from penSize and reused on every later draw.
			if(dashEffect==null)
			{
			switch(dashStyle)
				{
				// Patterns in units of w = penSize: 1 is dash {2w, w}, 2 is dot {w, w}, 3 is
				// dot-dash {w, w, 2w, w}, and 4 is dash-dot-dot.
				case 1:
					dashEffect = new DashPathEffect(new float[] { penSize * 2, penSize }, 0);
					break;
				case 3:
					dashEffect = new DashPathEffect(new float[] { penSize, penSize, penSize * 2, penSize }, 0);
					break;
				case 4:
					dashEffect = new DashPathEffect(new float[] { penSize * 2, penSize,penSize,penSize,penSize, penSize }, 0);
					break;
				case 2:
				{
					dashEffect = new DashPathEffect(new float[] { penSize, penSize }, 0);
				}
			
				 }
			}
		
		// Only set when dashing is on; the reset above removes any earlier effect. A dash value
		// outside 1 to 4 leaves the effect null and the line solid.
		paint.setPathEffect(dashEffect);
		}
		// pen.cap indexes BUTT, ROUND, SQUARE, so it must lie between 0 and 2.
		paint.setStrokeCap(Paint.Cap.values()[this.penCap]);
		
		canvas.drawLine(startX,startY, this.endX, this.endY, paint);
		
	}
	

	@Override
	public boolean parseAttributes(AttributeSet attrs) {
		boolean ret = super.parseAttributes(attrs);
		
		lineType = attrs.getAttributeIntValue(null, "lineType", lineType);
		penSize = attrs.getAttributeIntValue(null, "pen.size", penSize);
		penColor = StyleUtils.parseColor(attrs.getAttributeValue(null, "pen.color"), penColor);
		this.penCap = attrs.getAttributeIntValue(null, "pen.cap", penCap);
		this.dashStyle = attrs.getAttributeIntValue(null, "pen.dash", dashStyle);
		this.penJoinIndex =attrs.getAttributeIntValue(null, "pen.join", penJoinIndex);
		// pen.join indexes MITER, ROUND, BEVEL, so it must lie between 0 and 2.
		penJoin = Paint.Join.values()[penJoinIndex];
		return ret;
	}
	protected void computeEndpoints() {
		// Type 0 runs top-left to bottom-right, 1 bottom-left to top-right, 2 along the top edge
		// and 3 down the left edge; any other type keeps the previous endpoints.
		switch (this.lineType) {
		case 0:
			startX = 0;
			startY = 0;
			endX = this.getWidth();
			endY = this.getHeight();
			break;
		case 1:

			startX = 0;
			startY = this.getHeight();

			endX = this.getWidth();
			endY = 0;
			break;
		case 2:
			startX = 0;
			startY = 0;
			endX = this.getWidth();
			endY = 0;
			break;
		case 3:
			startX = 0;
			startY = 0;
			endX = 0;
			endY = this.getHeight();
			break;
		}
	}

	@Override
	public String getTagName() {
		
		return "line";
	}


}
