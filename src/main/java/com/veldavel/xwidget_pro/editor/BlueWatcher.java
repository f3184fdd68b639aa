/*
 * Mirrors edits of the blue field into the picker's blue channel, holding the value between 0 and
 * 255.
 */
package com.veldavel.xwidget_pro.editor;

import android.text.Editable;
import android.text.TextWatcher;

import com.veldavel.xwidget_pro.util.StyleUtils;

class BlueWatcher implements TextWatcher{
	final ColorPickerDialog dialog;
	
	BlueWatcher(ColorPickerDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		int  a = StyleUtils.parseIntOrZero(arg0.toString());
		if(a < 0)a = 0;
		// Values over 255 rewrite the field to "255", which triggers this watcher once more.
		// Negative values become 0 without a rewrite.
		if(a > 0xff){
			a = 0xff;
			dialog.blueField.setText("255");
		}
		dialog.colorPicker.setBlue(a);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
}
