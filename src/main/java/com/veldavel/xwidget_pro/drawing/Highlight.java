package com.veldavel.xwidget_pro.drawing;

import android.graphics.Color;

/**
 * Drop shadow defaults: disabled, black, at 45 degrees, with a distance of four.
 */
public class Highlight {
    public boolean enabled = false;
    public int color = Color.BLACK;
    public int direction = 45;
    public float opacity = 0.65f;
    public float softness = 0.3f;
    public int distance = 4;
}
