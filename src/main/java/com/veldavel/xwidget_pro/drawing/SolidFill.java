/*
 * Solid fill settings, disabled and opaque white by default; drawSolid paints the color over the
 * clip path or the destination rectangle.
 */
package com.veldavel.xwidget_pro.drawing;

public class SolidFill {
    public boolean enabled;
    public int color;
    final Background background;
    
    public SolidFill(Background bg) {
        background = bg;
        enabled = false;
        color = 0xFFFFFFFF;
    }
}
