/*
 * Relays picker events to the dialog's outside listener and mirrors each changed color into the
 * four channel fields. A final selection also closes the dialog.
 */
package com.veldavel.xwidget_pro.editor;

import android.graphics.Color;

class ColorPickerBridge implements ColorListener{
	final ColorPickerDialog dialog;
	
	ColorPickerBridge(ColorPickerDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onColorChanged(int color) {
		if (dialog.listener != null) dialog.listener.onColorChanged(color);
        
        // Each setText fires that field's watcher, which pushes the channel back into colorPicker.
        dialog.blueField.setText(String.valueOf(Color.blue(color)));
		dialog.redField.setText(String.valueOf(Color.red(color)));
		dialog.greenField.setText(String.valueOf(Color.green(color)));
		dialog.alphaField.setText(String.valueOf(Color.alpha(color)));
	}

	@Override
	public void onColorSelected(int color) {
		if (dialog.listener != null) dialog.listener.onColorSelected(color);
		dialog.dismiss();
	}
	
}
