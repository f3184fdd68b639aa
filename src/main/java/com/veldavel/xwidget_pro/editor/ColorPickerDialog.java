/*
 * Shows a color picker view and four ARGB text fields in a dialog. In landscape the dialog takes
 * half the screen; in portrait it takes the lower part. ColorPickerBridge forwards picker changes
 * to the outside ColorListener and writes them into the fields, while the four channel watchers
 * feed typed values back into the picker. The fields and the picker exist only after onCreate.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;

public class ColorPickerDialog extends Dialog {
	private int color;
	private String title;

	Context context;
	

	public ColorPickerDialog(Context context, int color, String title, ColorListener listener) {
		super(context, R.style.Transparent);
		this.context = context;
		this.listener = listener;
		this.color = color;
		this.title = title;
	}
	
	public ColorPickerDialog(Context context, String title, ColorListener listener) {
		// Defaults to opaque black (alpha 255, RGB 0).
		this(context, 0xff000000, title, listener);
	}


	ColorPickerView colorPicker;
	ColorListener listener;
	TextView alphaField;
	TextView redField;
	TextView greenField;
	TextView blueField;
	
	public void setColor(int color) {
		this.color = color;
		// Before onCreate the picker does not exist yet, so the color is only stored and is
		// applied when the view is built.
		if (this.colorPicker != null) colorPicker.setInitialColor(color);
	}
	
	public void setListener(ColorListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onContentChanged() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_color_picker);
        
        WindowManager.LayoutParams lp = window.getAttributes();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        if (XWidgetEditorFragment.isLandscape) {
			lp.y = 0;
			lp.width = width /2;
			// Landscape takes half the display width and nearly its full height.
			lp.height = height -25;
		} else {
			lp.x = 0;
			// Portrait example: a display 1000 pixels tall gives a y offset of 400 and a height of
			// 600.
			lp.y = (int)(height * 0.4);
			lp.width = width;
			lp.height = (int)(height * 0.6);
		}
        window.setAttributes(lp);
        
        alphaField = (TextView) findViewById(R.id.edit_a);
        redField = (TextView) findViewById(R.id.edit_r);
        greenField = (TextView) findViewById(R.id.edit_g);
        blueField = (TextView) findViewById(R.id.edit_b);
        
        alphaField.addTextChangedListener(new AlphaWatcher(this));
        redField.addTextChangedListener(new RedWatcher(this));
        greenField.addTextChangedListener(new GreenWatcher(this));
        blueField.addTextChangedListener(new BlueWatcher(this));
        
        colorPicker = (ColorPickerView) findViewById(R.id.ColorPickerView1);
        colorPicker.setListener(new ColorPickerBridge(this));
        colorPicker.setInitialColor(color);
        setCanceledOnTouchOutside(true);
        
        // Runs only after colorPicker is assigned, because these setText calls fire the watchers
        // that call into it.
        blueField.setText(String.valueOf(Color.blue(color)));
		redField.setText(String.valueOf(Color.red(color)));
		greenField.setText(String.valueOf(Color.green(color)));
		alphaField.setText(String.valueOf(Color.alpha(color)));
        
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

}
