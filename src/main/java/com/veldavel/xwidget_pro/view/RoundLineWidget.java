/*
 * Draws a ring-shaped pie by first drawing the inherited back and fore fills clipped to their
 * arcs, then clearing an inner oval inset by lineSize so only a band remains. setLineSize empties
 * sliceClipPath, and updatePaths rebuilds the oval whenever it finds the path empty. A change of
 * size therefore takes effect on the next updatePaths call.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;

public class RoundLineWidget extends PieElement {
    private int lineSize;

    public RoundLineWidget(AbstractWidget parent) {
        super(parent);
    }

    
    @Override
    protected void drawContent(Canvas canvas) {
        try {
            canvas.save();
            paint.reset();
            // Each fill is drawn between save and restore so its clipping does not carry into the
            // next pass.
            backFill.drawClipped(canvas, this, backArc, paint);
            canvas.restore();
    
            canvas.save();
            paint.reset();
            foreFill.drawClipped(canvas, this, foreArc, paint);
            canvas.restore();
    
            //clear the inner oval so only a ring of lineSize remains
            paint.reset();
            paint.setAntiAlias(true);
            // CLEAR mode erases the pixels under the path to transparent, leaving only the outer
            // ring.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(sliceClipPath, paint);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean parseAttributes(AttributeSet attributes) {
        boolean ret = super.parseAttributes(attributes);

        setLineSize(attributes.getAttributeIntValue(null, "lineSize", 10));
        updatePaths(0);

        return ret;
    }

    @Override
    protected void updatePaths(int percent) {
        if (sliceClipPath != null && sliceClipPath.isEmpty()){
            // The oval is inset by lineSize on every side; for example, a 100x100 element with
            // lineSize 10 clears from 10 to 90 and keeps a 10-pixel band.
            RectF fore = new RectF(lineSize, lineSize, getWidth() - lineSize,
                    getHeight() - lineSize);
            sliceClipPath.addOval(fore, Path.Direction.CW);
        }
        super.updatePaths(percent);
    }

    public void setLineSize(int lineSize) {
        if (this.lineSize == lineSize) return;
        this.lineSize = lineSize;
        if (sliceClipPath == null) {
            sliceClipPath = new Path();
        }
        sliceClipPath.reset();
    }

    @Override
    public String getTagName() {
        return "roundline";
    }
}
