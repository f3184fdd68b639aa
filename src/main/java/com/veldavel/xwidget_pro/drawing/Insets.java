/*
 * Four integer edge widths that the nine-patch texture mode reads as insets from each bitmap side.
 */
package com.veldavel.xwidget_pro.drawing;

import android.graphics.Rect;

public class Insets {
    public int left;
    public int top;
    public int right;
    public int bottom;
    
    public Rect toRect() {
        return new Rect(left, top, right, bottom);
    }
}
