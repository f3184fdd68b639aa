package com.veldavel.xwidget_pro.drawing;

/**
 * Stroke settings for an outline. A Shadow is created with each Outline.
 */
public class Outline {
    public float thickness;
    public int color;
    public float blur;
    public float spread;
    
    public Shadow highlight = new Shadow();
    
    public boolean enabled;
}
