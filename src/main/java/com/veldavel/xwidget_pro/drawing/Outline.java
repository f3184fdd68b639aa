package com.veldavel.xwidget_pro.drawing;

/**
 * Stroke settings for an outline. A Highlight is created with each Outline.
 */
public class Outline {
    public float thickness;
    public int color;
    public float blur;
    public float spread;
    
    public Highlight highlight = new Highlight();
    
    public boolean enabled;
}
