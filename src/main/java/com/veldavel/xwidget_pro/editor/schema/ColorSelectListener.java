/*
 * Receives the color chosen in the picker opened by showColorPicker, stores it on the item as
 * StyleUtils.colorToString text, and dismisses the dialog. Intermediate color changes have no
 * effect.
 */
package com.veldavel.xwidget_pro.editor.schema;

import com.veldavel.xwidget_pro.editor.ColorListener;
import com.veldavel.xwidget_pro.editor.ColorPickerDialog;
import com.veldavel.xwidget_pro.util.StyleUtils;

class ColorSelectListener implements ColorListener{
	final AttributeItem owner;
	final ColorPickerDialog dialog;
	ColorSelectListener(AttributeItem owner,ColorPickerDialog dlg){
		this.owner=owner;
		this.dialog=dlg;
	}
	@Override
	public void onColorChanged(int color) {
		
	}

	@Override
	public void onColorSelected(int color) {
		String v=StyleUtils.colorToString(color);
		owner.setValue(v);
		dialog.dismiss();
	}

}
