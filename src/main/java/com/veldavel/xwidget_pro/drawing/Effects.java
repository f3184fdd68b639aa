package com.veldavel.xwidget_pro.drawing;

/**
 * Effect settings of an element: the reflection, and a Shadow created with each Effects.
 */
public class Effects {
    public float reflectionLength;
    public int reflectionOffset;
    public float reflectionOpacity;
    public float reflectionSoftness;
    
    public Shadow shadow = new Shadow();
    
    public boolean reflectionEnabled;
}
