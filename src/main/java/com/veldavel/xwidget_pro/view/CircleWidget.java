/*
 * Draws an ellipse filling the element's bounds: a Background paints the interior clipped to an
 * oval path, then the outline is stroked with the pen's colour, width, join and cap and an
 * optional dash pattern. parseAttributes sets the fill, pen, join and cap and clears the cached
 * dash effect. The next draw then rebuilds that effect for the new pen width.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.drawing.Background;
import com.veldavel.xwidget_pro.drawing.Shadow;
import com.veldavel.xwidget_pro.util.StyleUtils;

public class CircleWidget extends WidgetElement {
	/**
	 * Value 1 enables the solid fill, 2 the gradient, and any other value leaves both off.
	 */
	private int fillStyle=1;
	private Shadow pen;
	private int dashStyle;
	private Path circlePath;
	private Paint.Join strokeJoin;
	private Paint.Cap strokeCap;
	private Background fill;
	private PathEffect dashEffect;
	public CircleWidget(AbstractWidget host) {
		super(host);
		fill=new Background(host);
		circlePath=new Path();
		pen=new Shadow();
	}
	private RectF bounds=new RectF();

	@Override
	public String getTagName() {
		return "circle";
	}

	@Override
	protected void drawContent(Canvas c) {
		// Insetting by half the pen width keeps the centred stroke inside the view, e.g. pen 4 in
		// a 100 by 60 view gives the box 2,2 to 98,58.
		int halfLineWidth=pen.width>>1;

		bounds.set( halfLineWidth, halfLineWidth, getWidth() - halfLineWidth,
				getHeight() - halfLineWidth );
		circlePath.reset( );
		circlePath.addOval( this.bounds,Path.Direction.CCW );
		// The fill goes first so the outline covers its edge.
		fill.drawClipped(c, this, circlePath, paint);
		
		// Resetting clears any fill settings left on the shared paint before the stroke is set up.
		paint.reset();
		paint.setStyle( Paint.Style.STROKE );
		paint.setStrokeWidth( pen.width);
		paint.setColor( pen.color );
		// Dash lengths are multiples of the pen width, e.g. pen 3 with style 1 gives 6 on and 3
		// off. The effect is built once and reused, and styles above 4 leave it null, which draws
		// a solid line.
		if(this.dashStyle>0){
			if(this.dashEffect==null){
			switch(this.dashStyle){
				case 1:
					this.dashEffect=new DashPathEffect(new float[]{(pen.width)*2,pen.width},0);
					break;
				case 2:
					this.dashEffect=new DashPathEffect(new float[]{(pen.width),pen.width},0);
					break;
				case 3:
					this.dashEffect=new DashPathEffect(new float[]{(pen.width),pen.width,pen.width*2,pen.width},0);
					break;
				case 4:
					this.dashEffect=new DashPathEffect(new float[]{(pen.width)*2,pen.width,pen.width,pen.width,pen.width,pen.width},0);
					break;
			}
			}
			paint.setPathEffect(this.dashEffect);
		}
		paint.setStrokeJoin(strokeJoin);
		paint.setStrokeCap(strokeCap);
		bounds.set( pen.width / 2, pen.width / 2, getWidth() - pen.width / 2,
				getHeight() - pen.width / 2 );
		c.drawOval( this.bounds,paint );
	}

	@Override
	public boolean parseAttributes(AttributeSet attrs) {
		super.parseAttributes(attrs);
		fillStyle=attrs.getAttributeIntValue(null, "fill.style" ,fillStyle);
		
		fill.solid.color=StyleUtils.parseColor(attrs.getAttributeValue(null, "fill.color")
				,Color.WHITE);
		
		fill.solid.enabled=fillStyle==1;
		
		fill.gradient.enabled=fillStyle==2;
		fill.gradient.startColor=StyleUtils.parseColorOrBlack(attrs.getAttributeValue(null, "fill.gradient.startColor"));
		fill.gradient.endColor=StyleUtils.parseColor(attrs.getAttributeValue(null, "fill.gradient.stopColor") ,Color.WHITE);
		fill.gradient.shape=attrs.getAttributeIntValue(null, "fill.gradient.style" ,0);
		fill.gradient.direction=attrs.getAttributeIntValue(null, "fill.gradient.direction" ,0);
		this.dashStyle=attrs.getAttributeIntValue(null, "pen.dash" ,0);
		pen.color=StyleUtils.parseColor( attrs.getAttributeValue(null, "pen.color")
				, pen.color );
		// A missing size gives width 0.
		pen.width= (int)attrs.getAttributeIntValue(null, "pen.size",0);
		// pen.join holds the join index and pen.cap the cap index. The join is clamped to
		// 0-1 (MITER or ROUND). The cap must be 0-2 or the array lookup throws.
		pen.join= (int)attrs.getAttributeIntValue(null, "pen.join",0);
		pen.cap= (int)attrs.getAttributeIntValue(null, "pen.cap",0);
		if(pen.join>1)pen.join=1;
		if(pen.join<0)pen.join=0;
		strokeJoin=Paint.Join.values()[pen.join];
		strokeCap=Paint.Cap.values()[pen.cap];
		dashEffect=null;
		return false;
	}
	
}
