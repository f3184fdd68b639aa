/*
 * Receives results from a colour picker for one attribute. Live changes are ignored, and the final
 * choice is written to the attribute as a colour string before the dialog is dismissed, so the
 * attribute changes only once.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.editor.schema.AttributeItem;
import com.veldavel.xwidget_pro.util.StyleUtils;

class ColorPickerListener implements ColorListener {

	ColorPickerListener(XWidgetEditorFragment owner, AttributeItem entry, ColorPickerDialog h1) {
			this.owner = owner;
			this.entry = entry;
			this.dialog = h1;
		}
		final XWidgetEditorFragment owner;
		final AttributeItem entry;
		final ColorPickerDialog dialog;
	 
		@Override
		public void onColorChanged(int color) {
		}
		@Override
	    public void onColorSelected(int color) {
			entry.setValue(StyleUtils.colorToString(color));
	        dialog.dismiss();
	    }
	}
