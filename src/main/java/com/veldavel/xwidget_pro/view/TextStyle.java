/*
 * Mutable font settings that drawText turns into paint size, colour, typeface and underline or
 * strike flags.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Color;
import android.graphics.Typeface;

public class TextStyle {
	public int size=12;
	public int color=Color.BLACK;
	public String family="";
	public String privateFontSrc="";
	public boolean privateFontEnabled=false;
	public int style=Typeface.NORMAL;
}
