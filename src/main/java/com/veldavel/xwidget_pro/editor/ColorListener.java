/*
 * Callbacks for live color changes and for a final color selection.
 */
package com.veldavel.xwidget_pro.editor;

public interface ColorListener {
	public void onColorSelected(int color);
	public void onColorChanged(int color);
}
