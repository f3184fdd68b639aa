package com.veldavel.xwidget_pro.drawing;

/**
 * Background uses tileWidth as the alpha and treats tileHeight 4 as nine-patch mode.
 */
public class Texture {
    public boolean enabled;
    public String texturePath;
    public int tileWidth;
    public int tileHeight;
    public Insets insets;
    
    final Background background;
    
    public Texture(Background bg) {
        background = bg;
    }
}
