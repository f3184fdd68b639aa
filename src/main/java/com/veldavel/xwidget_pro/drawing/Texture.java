package com.veldavel.xwidget_pro.drawing;

/**
 * Background paints with alpha (0 to 255) and treats wrapMode 4 as nine-patch mode.
 */
public class Texture {
    public boolean enabled;
    public String texturePath;
    public int alpha;
    public int wrapMode;
    public Insets insets;
    
    final Background background;
    
    public Texture(Background bg) {
        background = bg;
    }
}
