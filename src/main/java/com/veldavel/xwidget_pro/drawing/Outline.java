package com.veldavel.xwidget_pro.drawing;

/**
 * Effect settings of an element: the reflection, and a Highlight created with each Outline.
 */
public class Outline {
    public float reflectionLength;
    public int reflectionOffset;
    public float reflectionOpacity;
    public float reflectionSoftness;
    
    public Highlight shadow = new Highlight();
    
    public boolean reflectionEnabled;
}
