package com.veldavel.xwidget_pro.drawing;

import android.graphics.Color;

/**
 * Highlight defaults: disabled, black, at 45 degrees, with four steps.
 */
public class Highlight {
    public boolean enabled = false;
    public int color = Color.BLACK;
    public int angle = 45;
    public float intensity = 0.65f;
    public float falloff = 0.3f;
    public int steps = 4;
}
