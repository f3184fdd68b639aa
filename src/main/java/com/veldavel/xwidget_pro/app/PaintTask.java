/*
 * Renders a LiveWidget on a background thread. It prepares a cleared bitmap and canvas on the
 * owner, paints, and optionally fades the result by opacity. It then reports to the main thread
 * through PaintDoneCallback, or through PaintErrorCallback on failure.
 */
package com.veldavel.xwidget_pro.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;

class PaintTask implements Runnable {
    final LiveWidget owner;

    PaintTask(LiveWidget owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            int height = this.owner.getHeight();
            int width = this.owner.getWidth();
            int globalOpacity;
            // A bitmap of matching size is reused and cleared to transparent; otherwise allocateBitmap
            // allocates a new one.
            if(this.owner.getBitmap() != null && !this.owner.getBitmap().isRecycled() && this.owner.getBitmap().getWidth() == this.owner.getWidth() && this.owner.getBitmap().getHeight() == this.owner.getHeight()) {
                this.owner.getBitmap().eraseColor(0);
            } else {
                this.owner.allocateBitmap();
            }

            // The canvas stays on the owner and is only rebound, since allocateBitmap may have
            // replaced the bitmap.
            if(this.owner.canvas == null) {
                this.owner.canvas = new Canvas(this.owner.getBitmap());
            } else {
                this.owner.canvas.setBitmap(this.owner.getBitmap());
            }

            this.owner.canvas.setDrawFilter(this.owner.drawFilter);
            // globalOpacity holds the save count, restored after painting so that drawing state
            // does not carry into the next paint.
            globalOpacity = this.owner.canvas.save();
            // Opacity 0 skips painting and leaves the bitmap fully transparent.
            if(this.owner.opacity > 0) {
                this.owner.paint(this.owner.canvas);
            }

            // Opacities from 1 to 99 scale each non-transparent pixel's alpha with integer math;
            // e.g. alpha 200 at opacity 50 becomes 200 * 50 / 100 = 100.
            if(this.owner.opacity < 100 && this.owner.opacity > 0) {
                for(int x = 0; x < width; ++x) {
                    for(int y = 0; y < height; ++y) {
                        int color = this.owner.getBitmap().getPixel(x, y);
                        if(Color.alpha(color) != 0) {
                            int newColor = Color.argb(Color.alpha(color) * this.owner.opacity / 100, Color.red(color), Color.green(color), Color.blue(color));
                            this.owner.getBitmap().setPixel(x, y, newColor);
                        }
                    }
                }
            }

            this.owner.canvas.restoreToCount(globalOpacity);
            XWLib.mainHandler.post(new PaintDoneCallback(this));
        } catch (Exception e) {
            Log.e(this.owner.toString(), "Error on paint thread", e);
            XWLib.mainHandler.post(new PaintErrorCallback(this, e));
        }

    }
}
