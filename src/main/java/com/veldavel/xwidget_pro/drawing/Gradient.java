/*
 * Gradient settings for its Background: on or off, start and end colours (opaque white by
 * default), and shape and direction codes read by drawGradient.
 */
package com.veldavel.xwidget_pro.drawing;

public class Gradient {
    public boolean enabled;
    public int startColor;
    public int endColor;
    
    public int shape;
    public int direction;
    
    final Background background;
    
    public Gradient(Background bg) {
        background = bg;
        enabled = false;
        startColor = 0xFFFFFFFF;
        endColor = 0xFFFFFFFF;
    }
    
}
