/*
 * A custom view for picking a color: a hue ring with a round preview in its middle, a vertical
 * shade bar to the right running from black through the current hue to white, and a horizontal
 * alpha bar below. computeLayout places all geometry around an origin 50 px up and left of the
 * view center. onDraw translates the canvas to that origin, and onTouchEvent shifts touch points
 * by the same amount. The ACTION_DOWN position decides which control owns the gesture. Moves then
 * update centerPaint, whose color is the picked value, and lifting on the preview reports that
 * color to the listener as selected.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.veldavel.xwidget_pro.R;

public class ColorPickerView extends View {
    private Paint rectPaint;
    private Paint centerPaint;
    /**
     * Seven hue stops: red, magenta, blue, cyan, green, yellow and red again, so the ring and the
     * hue lookup start and end at the same color.
     */
    private final int[] hueColors;
    private Shader gradient;
    /**
     * Stops for the shade bar: black, the opaque current hue, then white.
     */
    private int[] gradientColors;
    /**
     * Created in computeLayout, so onDraw depends on a layout pass having run first.
     */
    private Paint borderPaint;
    private Paint ringPaint;
    
    private Paint alphaPaint;
    private RectF alphaBarRect = new RectF();
    private boolean alphaTouch;
    
    private float ringRadius;
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;
    private int initialColor;
    private float centerRadius;
    /**
     * centerHover marks a gesture that began on the preview but whose finger has left it. inCenter
     * marks one that is on the preview now.
     */
    private boolean centerHover;
    private boolean inCenter;
    private boolean inRectTouch;
    /**
     * Starts true, so the shade bar's middle stop follows the picked color until a first gesture
     * lands elsewhere.
     */
    private boolean inHueRing = true;
    
    private ColorListener listener;
    private Drawable transparentBackground;
    private Paint textPaint;
    /**
     * Reused every frame to clip the preview circle.
     */
    Path clipPath = new Path();
   
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hueColors = new int[] {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
        initPaints();
    }
    //两点之间插值
    private int interpolate(int startValue, int endValue, float fraction) {
        // Rounds the scaled difference. Example: fraction 0.5 from 255 to 0 gives 255 +
        // round(-127.5) = 128.
        return startValue + Math.round(fraction * (endValue - startValue));
    }

    //根据数组顺序插值出渐变色
    private int interpolateColors(int[] colors, float mappedValue) {
        // Values at or beyond either end return the end stops, which also keeps index + 1 inside
        // the array below.
        if (mappedValue <= 0)
            return colors[0];

        if (mappedValue >= 1f)
            return colors[colors.length - 1];

        // Example: 0.25 with seven stops gives 1.5, so index 1 and p 0.5, halfway from magenta to
        // blue: red 128, green 0, blue 255.
        float fraction = mappedValue * (colors.length - 1);

        int index = (int) fraction;

        float p = fraction - index;

        int c0 = colors[index];
        int c1 = colors[index + 1];

        // Red, green and blue are blended separately, and the result keeps centerPaint's current
        // alpha.
        int a = interpolate(Color.red(c0), Color.red(c1), p);
        int r = interpolate(Color.green(c0), Color.green(c1), p);
        int g = interpolate(Color.blue(c0), Color.blue(c1), p);

        a=clampChannel(a);
        r=clampChannel(r);
        g=clampChannel(g);

        return Color.argb(centerPaint.getAlpha(), a, r, g);
    }
   

    //初始化画笔
    private void initPaints(){
        // Centered on the origin, which onDraw moves to the drawing center, so the sweep wraps
        // around the ring drawn there.
        SweepGradient sweepGradient = new SweepGradient(0,0, hueColors, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(sweepGradient);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(50);
        
        // initialColor is still 0 here because the constructor calls this before any setter. The
        // picker therefore starts at transparent black until setInitialColor or setColor is
        // called.
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(initialColor);
        centerPaint.setStrokeWidth(5);
        
        gradientColors = new int[]{0xFF000000, centerPaint.getColor(), 0xFFFFFFFF};
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStrokeWidth(5);
        alphaPaint = new Paint();
        alphaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        alphaPaint.setStrokeWidth(2);
        
        textPaint = new TextPaint();
        transparentBackground = getContext().getResources().
        		getDrawable(
        				R.drawable.background_transparent);
    }
    
    //是否在矩形内
    private boolean isInRect(float x, float y){
        // All four edges count as inside.
        return x <= rectRight && x >= rectLeft && y <= rectBottom && y >= rectTop;
    }
    //是否在圆内
    private boolean isInCircle(float x, float y, float radius){
        // Compares the squared distance with the squared radius, and the PI factors cancel. A
        // point exactly on the edge counts as outside.
        return (x * x + y * y) * Math.PI < Math.PI * radius * radius;
    }
    //是否在环内
    private boolean isInRing(float x, float y, float outerRadius, float innerRadius){
        // True only strictly between the inner and outer radius; onTouchEvent passes the ring
        // stroke's band.
        return (x * x + y * y) * Math.PI < Math.PI * outerRadius * outerRadius
                && (x * x + y * y) * Math.PI > Math.PI * innerRadius * innerRadius;
    }
    /**
     * Forces alpha to 255, so the alpha bar's right end shows the color fully opaque.
     */
    private int toOpaque(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = 255;
        return Color.argb(alpha, red, green, blue);
    }
    /**
     * Maps a y offset from the origin to a shade on the bar. Above the origin it blends black to
     * the hue, and from the origin down it blends the hue to white. This relies on rectTop being
     * -rectBottom, so subtracting rectTop turns the upper half into 0..rectBottom. Example: with
     * rectBottom 210, y -52.5 gives pst 157.5 and p 0.75, three quarters of the way from black to
     * the hue; y 105 gives p 0.5, halfway from the hue to white.
     */
    private int alphaColorAt(int[] colors, float pst){
    	int color0=0, color1=0;
    	if(pst<0){
    		color0=colors[0];
    		color1=colors[1];
    		pst -= rectTop;
    	} else {
    		color0=colors[1];
    		color1=colors[2];
    	}
    	float p = pst/rectBottom;
    	int a=interpolate(Color.red(color0), Color.red(color1), p);
    	int r=interpolate(Color.green(color0), Color.green(color1), p);
    	int g=interpolate(Color.blue(color0), Color.blue(color1), p);
    	// Dragging past either end of the bar gives p outside 0..1, and clamping holds the result
    	// at black or white.
    	a=clampChannel(a);
    	r=clampChannel(r);
    	g=clampChannel(g);
    	return Color.argb(centerPaint.getAlpha(), a, r, g);
    }
    private boolean isInAlphaBar(float x, float y){
    	return alphaBarRect.contains(x, y);
    }
    private int clampChannel(int c){
    	if(c>255){
    		c=255;
    	} else if(c<0){
    		c=0;
    	}
    	return c;
    }
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Adds 0.5 before truncating, which rounds. Example: 12 dp at density 2.625 gives 31.5 +
        // 0.5 and becomes 32.
        return (int) (dp * displayMetrics.density + 0.5f);
    }
    void computeLayout(int width, int height){
        float hueStrokeWidth = ringPaint.getStrokeWidth();
        float rectWidth = 50;

        // Example for a 600 x 800 view with the 50 px ring stroke: minLength is 300, ringRadius is
        // 300 * 0.7 - 25 = 185, and centerRadius is (185 - 25) * 0.7 = 112. The shade bar spans y
        // -210 to 210, and the alpha bar spans x -185 to 235 and y 235 to 285.
        float minLength = Math.min(width, height)/2;
        ringRadius = minLength * 0.7f - (hueStrokeWidth * 0.5f);

        centerRadius =  ((ringRadius - hueStrokeWidth / 2) * 0.7f);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The shade bar starts 15 px past the ring's outer edge, plus half of the new border
        // paint's stroke miter.
        rectLeft = ringRadius + hueStrokeWidth * 0.5f + 15 + (borderPaint.getStrokeMiter() * 0.5f);
        rectTop = -ringRadius - (hueStrokeWidth * 0.5f);
        rectRight = rectLeft + rectWidth;
        rectBottom =  ringRadius + (hueStrokeWidth * 0.5f);
        alphaBarRect.left = -ringRadius;
        alphaBarRect.right = ringRadius+rectWidth;
        alphaBarRect.top = ringRadius+50;
        alphaBarRect.bottom = alphaBarRect.top + 50;
        
    }

    public int getColor(){
        return centerPaint.getColor();
    }
    public ColorListener getListener(){
        return listener;
    }
    public int getInitialColor(){
        return initialColor;
    }
    @Override
    public boolean isInEditMode() {
    	return true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        //将画布移动到此View的中心
        canvas.translate(getWidth()/2-50,getHeight()/2-50);
        // Read before the preview outline below changes centerPaint's alpha; the alpha marker
        // further down uses this value.
        int alphaColor = centerPaint.getAlpha();
        //绘制小圆
        clipPath.reset();
        clipPath.addCircle(0, 0, centerRadius-1, Path.Direction.CW);
        canvas.save();
        // The circle is clipped 1 px smaller so the transparency drawable stays inside the preview
        // and shows through translucent colors.
        canvas.clipPath(clipPath);
        transparentBackground.setBounds(-(int)centerRadius*2, -(int)centerRadius*2,
        		(int)centerRadius*2, (int)centerRadius*2);
        transparentBackground.draw(canvas);
        canvas.drawCircle(0, 0, centerRadius, centerPaint);
        canvas.restore();
        //Draw OK label in the inverted color
        int foreground = centerPaint.getColor();
        textPaint.reset();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(12));
        // The RGB inverse of the picked color, always opaque. Example: (200, 50, 0) gives (55,
        // 205, 255).
        textPaint.setColor(
        	Color.rgb(
        		255-Color.red(foreground), 
        		255-Color.green(foreground), 
        		255-Color.blue(foreground)));
        canvas.drawText("OK",0,0,textPaint);
        
        
        //如果小圆高亮或微亮
        if(inCenter || centerHover){
            int mColor = centerPaint.getColor();
            centerPaint.setStyle(Paint.Style.STROKE);

            if(inCenter){
                centerPaint.setAlpha(0xFF);
            } else if (centerHover){
                centerPaint.setAlpha(0x90);
            }
            canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);

            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(mColor);
        }
        //绘制颜色环
        canvas.drawCircle(0, 0, ringRadius, ringPaint);
        //如果在色环上
        if(inHueRing){
            // The bar's middle stop follows the picked color only while the ring owns the gesture.
            // While dragging on the bar itself, the middle stays at the hue it started from, so
            // the bar does not shift under the finger.
            int mColor = centerPaint.getColor();
            gradientColors[1] = Color.argb(255, 
            		Color.red(mColor), 
            		Color.green(mColor), 
            		Color.blue(mColor));
        }

        // A new gradient is built each frame from the bar's top to its bottom, so black, the hue
        // and white sit at the top, at y 0 and at the bottom, matching alphaColorAt.
        gradient = new LinearGradient( 0, rectTop, 0, rectBottom, gradientColors, null, Shader.TileMode.MIRROR);
        rectPaint.setShader(gradient);
        //绘制矩形
        canvas.drawRect(rectLeft,rectTop,rectRight, rectBottom, rectPaint);
        float borderStrokeWidth = borderPaint.getStrokeWidth();
        float offset = borderStrokeWidth/2;
        borderPaint.setColor(0xFF000000);
        // Magenta border while the bar owns the gesture.
        if(inRectTouch){
            borderPaint.setColor(0xFFFF00FF);
        }
        borderPaint.setStrokeWidth(4);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rectLeft - offset,rectTop - offset,
                rectRight + offset, rectBottom + offset, borderPaint);
        //绘制Alpha Bar
        transparentBackground.setBounds((int)alphaBarRect.left, (int)alphaBarRect.top,
        		(int)alphaBarRect.right,(int)alphaBarRect.bottom);
        transparentBackground.draw(canvas);
        // The left end is 0, fully transparent, and the right end is the picked color made opaque.
        alphaPaint.setShader(
        	new LinearGradient(alphaBarRect.left, 0,
        		alphaBarRect.right,0, 
        		0, 
        		toOpaque(centerPaint.getColor()),
        		Shader.TileMode.CLAMP));
        canvas.drawRect(alphaBarRect, alphaPaint);
        borderPaint.setColor(0XFF000000);
        borderPaint.setStrokeWidth(4);
        borderPaint.setStyle(Paint.Style.STROKE);
        if(alphaTouch){
        	borderPaint.setColor(0xFFFF00FF);
        }
        canvas.drawRect(alphaBarRect, borderPaint);
        // The marker sits at the alpha captured at the top of onDraw. Example: alpha 128 on a 420
        // px bar sits about 210.8 px from the left.
        canvas.drawLine(
        	alphaBarRect.left+alphaBarRect.width()*(alphaColor/255f), 
        	alphaBarRect.top, 
        	alphaBarRect.left+alphaBarRect.width()*(alphaColor/255f),
        	alphaBarRect.bottom, 
        	borderPaint);
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFFFFFFFF);
        // Drawn twice, first as a white fill and then as a 1 px black stroke, so the label reads
        // on both light and dark backgrounds.
        canvas.drawText(
        	"Alpha",0,alphaBarRect.top+textPaint.getTextSize(), textPaint);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(0xFF000000);
        canvas.drawText(
        	"Alpha",0,alphaBarRect.top+textPaint.getTextSize(), textPaint);
        
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //计算环形Rect和圆形Radius
        computeLayout(right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取相对于绘制中心点的坐标
        float x = event.getX() - getWidth()/2+50;
        float y = event.getY() - getHeight()/2+50;

        //分别判断点击事件是否在圆形或Alpha条上
        boolean inCenter = isInCircle(x,y,centerRadius);
        // Hit tests use the finger's current position; the ownership fields set on ACTION_DOWN may
        // differ.
        boolean inAlpha = isInAlphaBar(x,y);
       
        switch (event.getAction()){
            // This case has no break. After recording which control the finger landed on, it falls
            // through to ACTION_MOVE, so the first touch already changes the color.
            case MotionEvent.ACTION_DOWN:
                //判断点击事件是否在环上
                boolean inHueRing = isInRing(x, y, ringRadius + ringPaint.getStrokeWidth()/2,
                        ringRadius - ringPaint.getStrokeWidth()/2);
              //判断点击事件是否在矩形上
                boolean inRectTop = isInRect(x, y);

                //记录点击事件是否在饼，环和矩形上
                this.inHueRing = inHueRing;
                // Ownership is fixed here for the whole gesture. Later moves check these fields,
                // not where the finger is now.
                this.inRectTouch = inRectTop;
                this.alphaTouch= inAlpha;
                this.inCenter = inCenter;
                //如果点击事件在饼、环、矩形上都没有，则返回处理后的事件
                if (!inRectTop && !inCenter && !inHueRing && !inAlpha) {
                    // Touches outside every control go to View's default handling and cause no
                    // redraw.
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_MOVE:
            	//如果在环上
                if (this.inHueRing) {
                	// The ring keeps tracking the finger's angle even after it leaves the ring.
                	// atan2 gives -PI..PI, which is scaled to -0.5..0.5 and then shifted into
                	// 0..1. Example: straight below the origin (x 0, y > 0) gives PI/2 and hue
                	// 0.25, which is (128, 0, 255).
                	double radian = (float) Math.atan2(y, x);
                    float hue = (float) (radian/ (2 * Math.PI));
                    if(hue < 0.f){
                        hue = 1f + hue;
                    }
                    centerPaint.setColor(interpolateColors(hueColors, hue));
                    Log.v("ColorPickerView", "色环内, 坐标: "+x+","+y);
                    if (listener != null) {
                        listener.onColorChanged(centerPaint.getColor());
                    }
                //如果在矩形内
                } else if (this.inRectTouch) {
                	centerPaint.setColor(alphaColorAt(gradientColors, y));
                    if (listener != null) {
                        listener.onColorChanged(centerPaint.getColor());
                    }
                } else if(this.alphaTouch){
                	// Takes the fraction of the bar's width and multiplies by 255. Example: a
                	// finger a quarter of the way along gives 63; beyond either end the value is
                	// clamped to 0 or 255.
                	int alpha=(int)(((x-alphaBarRect.left)/alphaBarRect.width())*255f);
                	if(alpha<0){
                		alpha=0;
                	} else if(alpha>255){
                		alpha=255;
                	}
                	centerPaint.setAlpha(alpha);
                	if (listener != null) {
                        listener.onColorChanged(centerPaint.getColor());
                    }
                }
                Log.v("ColorPickerView", "[MOVE] 高亮: "+this.inCenter+"微亮: "+centerHover+" 中心: "+inCenter);
                // The local inCenter tells whether the finger is on the preview now. A gesture
                // that began on the preview stays pressed while on it, becomes hover when it
                // leaves and becomes pressed again on return. A gesture that began elsewhere never
                // lights the preview.
                if((this.inCenter && inCenter) || (this.centerHover && inCenter)){
                	this.inCenter = true;
                    this.centerHover = false;
                } else if(this.inCenter || this.centerHover){
                	this.inCenter = false;
                    this.centerHover = true;
                } else {
                    this.inCenter = false;
                    this.centerHover = false;
                }
                break;
            // Reports a selection only when the gesture is still pressed on the preview and the
            // finger lifts on it, then clears every ownership flag.
            case MotionEvent.ACTION_UP:
                //如果点击在中心
                if(this.inCenter && inCenter){
                    //点击选定颜色
                    if (listener != null)listener.onColorSelected(centerPaint.getColor());
                }
				alphaTouch=false;
                if (this.inHueRing) {
                    this.inHueRing = false;
                }
                if (this.inRectTouch) {
                    this.inRectTouch = false;
                }
                if (this.inCenter) {
                    this.inCenter = false;
                }
                if(this.centerHover){
                    this.centerHover = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Clears all gesture state without reporting a selection.
                alphaTouch = false;
                this.inHueRing = false;
                this.inRectTouch = false;
                this.inCenter = false;
                this.centerHover = false;
                break;
            default:
                // Other actions are consumed without a redraw.
                return true;
        }
        invalidate();
		return true;
    }
    public void setAlpha(int alpha){
    	// Clamps to 0..255 and keeps the RGB channels.
    	alpha=alpha<0?0:alpha;
    	alpha=alpha>255?255:alpha;
    	centerPaint.setAlpha(alpha);
    	invalidate();
    }
    public void setBlue(int blue){
        // Replaces one channel and keeps the other two and the current alpha. Unlike touch
        // changes, this does not notify the listener.
        int prevColor = centerPaint.getColor();
        int red=Color.red(prevColor);
        int green=Color.green(prevColor);
        int alpha = centerPaint.getAlpha();
        centerPaint.setColor(Color.argb(alpha,red, green, blue));
        invalidate();

    }
    public void setColor(int color){
        // Replaces the whole color, alpha included, without notifying the listener.
        centerPaint.setColor(color);
        invalidate();
    }
    public void setGreen(int green){
        // Same as setBlue, for the green channel.
        int prevColor = centerPaint.getColor();
        int red=Color.red(prevColor);
        int blue=Color.blue(prevColor);
        int alpha = centerPaint.getAlpha();
        centerPaint.setColor(Color.argb(alpha,red, green, blue));
        invalidate();
    }
    public void setInitialColor(int color){
        // Also the value getInitialColor returns; it is not reapplied after this call.
        initialColor = color;
        centerPaint.setColor(initialColor);
        invalidate();
    }

    public void setListener(ColorListener listener){
        this.listener = listener;
    }
    public void setRed(int red){
        // Same as setBlue, for the red channel.
        int prevColor = centerPaint.getColor();
        int green=Color.green(prevColor);
        int blue=Color.blue(prevColor);
        int alpha = centerPaint.getAlpha();
        centerPaint.setColor(Color.argb(alpha,red, green, blue));
        invalidate();
    }
}
