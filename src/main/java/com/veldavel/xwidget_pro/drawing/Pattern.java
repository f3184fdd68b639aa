/*
 * Pattern settings with index defaulting to -1; Background's draw paints nothing for it.
 */
package com.veldavel.xwidget_pro.drawing;

public class Pattern {
    public boolean enabled;
    public int index;
    final Background background;
    public Pattern(Background bg) {
        background = bg;
        index = -1;
    }
    
}
