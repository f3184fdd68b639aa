/*
 * Draws a progress fill over the base element's background, sized from a percent value.
 * parseAttributes loads the percent, the direction and the fill style, and fills in any background
 * parts the base class left disabled. handleEvent and setPercent change the percent and
 * invalidate, and drawContent then computes the filled rectangle and paints the fill Background
 * clipped to it. The bounds rectangle is reused on every draw rather than allocated.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.drawing.Background;
import com.veldavel.xwidget_pro.util.StyleUtils;

public class ProgressBarWidget extends WidgetElement {
    /**
     * Share of the track to fill, used as percent/100 of the width or height; no clamping is
     * applied in this class.
     */
    private float percent = 0;
    
    //direction: 0 means left-to-right; 1 means bottom-to-top
    private int direction = 0;

    private RectF bounds = new RectF();
    private Rect clipRect = new Rect();

    /**
     * Paints the filled part; it is built with the same parent as the element and configured from
     * the fore.* attributes.
     */
    private Background fore;
    private int indentStart;
    private int indentEnd;
    /**
     * Only style 0 paints the fill; any other value leaves the bar showing just the background.
     */
    private int foreStyle;

    public ProgressBarWidget(AbstractWidget parent) {
        super(parent);
        fore = new Background(parent);
    }

    public void setPercent(float progress) {
        // An unchanged value returns early so that it does not cause a redraw.
        if (this.percent == progress) {
            return;
        }
        this.percent = progress;
        invalidate();
    }


    @Override
    protected void drawContent(Canvas canvas) {
        // Direction 0 grows the fill rightward from the left edge, and any other value grows it
        // upward from the bottom. For example, with width 200 and percent 25 the fill runs from 0
        // to 50; with height 100 and percent 30 it spans from 70 down to 100.
        if (direction == 0) {
            bounds.top = 0;
            bounds.left = 0;
            bounds.bottom = getHeight();
            bounds.right = getWidth() * percent / 100;
        } else {
            bounds.left = 0;
            bounds.top = getHeight() - (getHeight() * percent / 100);
            bounds.bottom = getHeight();
            bounds.right = getWidth();
        }

        if (foreStyle == 0) {
            fore.setDstRect(bounds);
            fore.setSrcRect(clipRect);
            // Clipping to the filled rectangle keeps the Background from painting past the current
            // progress.
            canvas.clipRect(bounds);
            fore.draw(canvas, this, paint);
        }
    }

    @Override
    public void handleEvent(Object obj) {
        // The event is cast to String, so any other object type throws ClassCastException here.
        String str = (String) obj;
        setPercent(StyleUtils.parseFloatOrZero(str));
    }
    
    @Override
    public boolean parseAttributes(AttributeSet attributes) {
        super.parseAttributes(attributes);
        
        // Read as an integer attribute with default 0, while handleEvent passes a float that can
        // carry a fraction.
        percent = attributes.getAttributeIntValue(null, "percent", 0);
        direction = attributes.getAttributeIntValue(null, "direction", direction);
        indentEnd = attributes.getAttributeIntValue(null, "indentEnd", 0);
        indentStart = attributes.getAttributeIntValue(null, "indentStart", 0);
        
        //fore
        foreStyle = attributes.getAttributeIntValue(null, "fore.style", 0);
        fore.solid.enabled = attributes.getAttributeBooleanValue(null, "fore.draw.solidColor.enabled", true);
        fore.solid.color = StyleUtils.parseColorOrBlack(attributes.getAttributeValue(null, "fore.draw.solidColor.color"));
        fore.gradient.enabled = attributes.getAttributeBooleanValue(null, "fore.draw.gradient.enabled", false);
        fore.gradient.direction = attributes.getAttributeIntValue(null, "fore.draw.gradient.direction", 0);
        fore.gradient.shape = attributes.getAttributeIntValue(null, "fore.draw.gradient.style", 0);
        fore.gradient.startColor = StyleUtils.parseColorOrBlack(attributes.getAttributeValue(null, "fore.draw.gradient.startColor"));
        fore.gradient.endColor= StyleUtils.parseColorOrBlack(attributes.getAttributeValue(null, "fore.draw.gradient.stopColor"));
        fore.texture.enabled = attributes.getAttributeBooleanValue(null, "fore.draw.texture.enabled", false);
        fore.texture.texturePath = attributes.getAttributeValue(null, "fore.draw.texture.src");
        fore.texture.wrapMode = attributes.getAttributeIntValue(null, "fore.draw.texture.wrapMode", 0);
        // Opacity in 0..1 is scaled to a 0..255 alpha and truncated, so 0.5 becomes 127.
        fore.texture.alpha = (int)( attributes.getAttributeFloatValue(null, "fore.draw.texture.opacity", 1f)*255);
        fore.texture.insets = StyleUtils.parseMargins(attributes.getAttributeValue(null, "fore.draw.texture.stretchMargins"));

        
        //set the base class background if it has not been set
        if (!background.solid.enabled) {
            background.solid.enabled = attributes.getAttributeBooleanValue(null, "back.draw.solidColor.enabled", false);
            // An absent colour defaults to opaque white here and for the gradient start, while the
            // gradient end goes through parseColorOrBlack.
            background.solid.color = StyleUtils.parseColor(attributes.getAttributeValue(null, "back.draw.solidColor.color"), 0xFFFFFFFF);
        }
        if (!background.gradient.enabled) {
            background.gradient.enabled = attributes.getAttributeBooleanValue(null, "back.draw.gradient.enabled", false);
            background.gradient.startColor = StyleUtils.parseColor(attributes.getAttributeValue(null, "back.draw.gradient.startColor"), 0xFFFFFFFF);
            background.gradient.endColor= StyleUtils.parseColorOrBlack(attributes.getAttributeValue(null, "back.draw.gradient.stopColor"));
            background.gradient.shape = attributes.getAttributeIntValue(null, "back.draw.gradient.style", 0);
            background.gradient.direction = attributes.getAttributeIntValue(null, "back.draw.gradient.direction", 0);
        }
        if (!background.texture.enabled) {
            background.texture.enabled = attributes.getAttributeBooleanValue(null, "back.draw.texture.enabled", false);
            background.texture.texturePath = attributes.getAttributeValue(null, "back.draw.texture.src");
            background.texture.wrapMode = attributes.getAttributeIntValue(null, "back.draw.texture.wrapMode", 0);
            background.texture.alpha = (int)( attributes.getAttributeFloatValue(null, "back.draw.texture.opacity", 1f)*255);
            background.texture.insets = StyleUtils.parseMargins(attributes.getAttributeValue(null, "back.draw.texture.stretchMargins"));        
        }
        
        return true;
    }
    
    @Override
    public String getTagName() {
        return "progressBar";
    }
}
