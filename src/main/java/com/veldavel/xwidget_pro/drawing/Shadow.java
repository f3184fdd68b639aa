/*
 * Plain line settings: style, cap and join codes, width 1, black, and disabled by default.
 */
package com.veldavel.xwidget_pro.drawing;

import android.graphics.Color;

public class Shadow {
    public int style;
    public int cap;
    public int join;
    public int width = 1;
    public int color = Color.BLACK;
    public boolean enabled = false;
}
