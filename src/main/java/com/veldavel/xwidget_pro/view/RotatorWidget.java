/*
 * Turns a percent value into a rotation angle for the image element. handleEvent coerces the
 * incoming event to an int percent, and setPercent maps it onto the configured angle range. When
 * the format name is ${secondpercent}, setPercent snaps the angle to 6-degree steps.
 */
package com.veldavel.xwidget_pro.view;

import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;

public class RotatorWidget extends ImageElement {
    protected int percent = 50;
    /**
     * Acts as the sweep reached at 100 percent; parseAttributes forces it to at least 1.
     */
    protected int endAngle = 360;
    protected int startAngle = 0;
    /**
     * Last snapped angle in the ${secondpercent} mode, -1 until the first snap.
     */
    protected int lastPercent = -1;
    protected boolean alwaysForward= true;
    
    public RotatorWidget(AbstractWidget parent) {
        super(parent);
    }
 
    @Override
    public void handleEvent(Object obj) {
        if (obj instanceof Integer) {
            setPercent((Integer)obj);
            return;
        }
        if (obj instanceof Number) {
            setPercent(((Number) obj).intValue());
            return;
        }
        // Strings are parsed as floats and truncated, so "42.9" becomes 42; unparseable strings
        // and other types fall through to 0.
        if (obj instanceof String) {
            try {
                setPercent((int)Float.parseFloat(obj.toString()));
                return;
            } catch (NumberFormatException e) {
            }
        }
        setPercent(0);
    }

    
    @Override
    public boolean parseAttributes(AttributeSet attributes) {
        // Set before super.parseAttributes runs, so the base parsing sees scaling disabled.
        scaleEnabled = false;
        super.parseAttributes(attributes);
        percent = attributes.getAttributeIntValue(null, "percent", percent);
        endAngle = attributes.getAttributeIntValue(null, "endAngle", endAngle);
        if (endAngle <= 0) endAngle = 1;
        startAngle = attributes.getAttributeIntValue(null, "startAngle", startAngle);
        alwaysForward = attributes.getAttributeBooleanValue(null, "alwaysForward", alwaysForward);
        return false;
    }

    public void setPercent(int percent) {
        // Integer arithmetic: start 0, sweep 360 and percent 17 give 6120/100 = 61 degrees, which
        // the stepping below snaps to 60.
        int angle = startAngle + (percent * endAngle / 100);
        
        if (formatName.equalsIgnoreCase("${secondpercent}")) {
            //display using steps of 6(60 per full circle)
            angle -= angle % 6;
            // A snapped angle equal to the previous one is pushed one step on, so 60 twice in a
            // row becomes 66 the second time.
            if (angle == lastPercent) {
                angle += 6;
            }
            lastPercent = angle;
        }
        
        setRotateAngle(angle);
    }
    
    @Override
    public String getTagName() {
        return "rotator";
    }
}
