/*
 * Plain View that hosts a ViewXWidget in a floating window. It sizes itself to the widget and
 * draws a pending preview bitmap once. Otherwise the widget paints directly, and success or
 * failure is reported through onRenderFinished. Touches record the last local point, and a click
 * is forwarded to the widget there unless the view was just dragged.
 */
package com.veldavel.xwidget_pro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class XWidgetView extends View {

    private long lastTime = 0;
    private int scale = 100;
    /**
     * Sets Paint.ANTI_ALIAS_FLAG (value 1) for every draw and clears nothing.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, 1);
    ViewXWidget xwidget;
    private int touchX;
    private int touchY;

    public XWidgetView(Context context, int id, String widgetdir, String packageName) {
        super(context);
        // The view id doubles as the widget id and the key in both managers.
        setId(id);

        xwidget = new ViewXWidget(this, context, widgetdir, id);
        xwidget.setPackageName(packageName);
        setClickable(true);
    }

    /**
     * Set by WidgetWindowManager.moveView after a drag; read and cleared by performClick to
     * swallow the click that ends the drag.
     */
    private boolean moved;

    public void startPreview() {
        new PreviewThread(this).start();
    }

    public void recycleXWidget() {
        if (xwidget != null) xwidget.clear();
    }

    public boolean isMoved() {
        return moved;
    }

    /**
     * Written by PreviewThread off the UI thread; drawn once and then recycled.
     */
    Bitmap previewBitmap;

    @Override
    public void draw(Canvas canvas) {
        if (xwidget == null) return;
        if (previewBitmap != null) {
            canvas.drawBitmap(previewBitmap, null, new Rect(0, 0, xwidget.getWidth(), xwidget.getHeight()), null);
            // After this single frame the preview is gone, and the next draw paints the live
            // widget; this early return skips onRenderFinished.
            previewBitmap.recycle();
            previewBitmap = null;
            return;
        }
        canvas.setDrawFilter(drawFilter);
        try {
            xwidget.paint(canvas);
            xwidget.onRenderFinished(0, (Exception) null);
        } catch (Exception e) {
            e.printStackTrace();

            xwidget.onRenderFinished(0, e);
        }
    }

    public AbstractWidget getXwidget() {
        return xwidget;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs, so the wrap-content window takes the widget's own size.
        setMeasuredDimension(xwidget.getWidth(), xwidget.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored because performClick receives no coordinates and needs the last touch point.
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        Log.d("XWidgetView", "onTouchEvent");
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        Log.d("XWidgetView", "performClick");
        // A drag just ended: clear the flag and skip the widget click.
        if (isMoved()) {
            setMoved(false);
            return super.performClick();
        }
        if (xwidget != null) xwidget.clickAt(touchX, touchY);
        return super.performClick();
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

}
