/*
 * A keypad dialog that edits a number as text in the input buffer. Each press changes the buffer,
 * refreshes the display and updates the dot, clear and delete keys. OK writes the raw buffer to
 * sourceView and hands the dialog to the ResultCallback. Flags, limits and the initial value must
 * be set before showing, because onContentChanged reads them when the layout loads.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.util.StyleUtils;

// Flag 0x2000 allows decimal values, flag 0x1000 allows negative values.
public class NumberPickerDialog extends Dialog implements View.OnClickListener{
	/**
	 * Effectively no upper limit by default.
	 */
	private float maxValue = Float.MAX_VALUE;
	
	/**
	 * Negative results clamp to 0 unless the negative flag or setMinValue lowers this.
	 */
	private float minValue = 0f;
	private float step = 1.0f;
	TextView sourceView;
	
	public NumberPickerDialog(Context context){
		super(context);
	}
	
	private int flags = 0;
	
	private StringBuffer input = new StringBuffer("0");
	
	private void clearInput(){
		// The buffer becomes empty while the display still reads "0", so the next digit stands
		// alone.
		input.setLength(0);
		valueView.setText("0");
	}
	
	private void formatValue(){
		float left = getValue();
		// Clamps the value into the limits and rewrites the buffer. Without the decimal flag the
		// value is truncated, so "12.7" becomes "12", and with a max of 10, "250" becomes "10".
		if(left > maxValue) left = maxValue * 1.0f;
		if(left < minValue) left = minValue * 1.0f;
		input.setLength(0);
		if(left == 0) input.append('0');
		else input.append((flags & 0x2000) == 0 ? String.valueOf((int)left): String.valueOf(left));
	}
	
	public float getValue(){
		return 1.0f * StyleUtils.parseFloatOrZero(input.toString());
	}
	
	public void setMaxValue(float max){
		this.maxValue = max;
	}
	
	public void setFlags(int flags){
		this.flags  = flags;
		// Clearing the flag later does not restore the minimum of 0, and a later setMinValue
		// overrides this.
		if((flags & 0x1000) > 0) minValue = -Float.MAX_VALUE;
	}
	
	private ResultCallback callback;
	
	String initialValue;
	
	public void setOnValueSetListener(ResultCallback listener){
		callback = listener;
	}
	
	/**
	 * initialValue is what the display first shows; input is the buffer being edited.
	 */
	public void setInitialValue(String value){
		input.setLength(0);
		input.append(value);
		this.initialValue = value;
	}
	
	public int getFlags(){
		return flags;
	}
	
	public void setMinValue(float min){
		this.minValue = min;
	}
	
	public void setStep(float step){
		this.step = step;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attr_number_picker_layout);
		setOnCancelListener(new RestoreTextOnCancelListener(this));
	}

	TextView valueView;
	
	@Override
	public void onContentChanged() {
		
		valueView = (TextView)findViewById(R.id.button_value);
		// Shows initialValue, but when sourceView is set the buffer is replaced below by its text,
		// so the display and the buffer can differ.
		valueView.setText(initialValue);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
		findViewById(R.id.button5).setOnClickListener(this);
		findViewById(R.id.button6).setOnClickListener(this);
		findViewById(R.id.button7).setOnClickListener(this);
		findViewById(R.id.button8).setOnClickListener(this);
		findViewById(R.id.button9).setOnClickListener(this);
		findViewById(R.id.button_0).setOnClickListener(this);
		View decimalPoint = findViewById(R.id.button_dot);
		decimalPoint.setOnClickListener(this);
		decimalPoint.setEnabled((flags & 0x2000) > 0);
		View neg  = findViewById(R.id.button_neg);
		neg.setOnClickListener(this);
		neg.setEnabled((flags & 0x1000) > 0);
		findViewById(R.id.button_del).setOnClickListener(this);
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_clear).setOnClickListener(this);
		if(sourceView != null){
			input.setLength(0);
			input.append(sourceView.getText());
		}
	}
	
	@Override
	public String toString(){
		// Formatting changes the buffer itself, so later getValue calls also see the clamped
		// value.
		formatValue();
		return input.toString();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.button_ok:
			if(input.length() == 0) input.append('0');
			if(callback != null){
				// sourceView receives the unclamped buffer; clamping happens only through
				// toString.
				if(sourceView != null) sourceView.setText(input);
				callback.onResult(this);
			}
			dismiss();
			return;
		case R.id.button_neg:
			// Toggles a leading minus: "12" becomes "-12" and back again. An empty buffer becomes
			// just "-".
			if(input.length() == 0) input.append('-');
			else{
				if(input.charAt(0) == '-') input.deleteCharAt(0);
				else input.insert(0, '-');
			}
			break;
		case R.id.button_clear:
			clearInput();
			break;
		case R.id.button_dot:
			if(input.length() == 0) input.append("0.");
			else if(input.indexOf(".") == -1) input.append('.');
			else return;
			break;
		case R.id.button_del:
			if(input.length() > 1) input.deleteCharAt(input.length() - 1);
			else clearInput();
			break;
		case R.id.button1:
		case R.id.button2:
		case R.id.button3:
		case R.id.button4:
		case R.id.button5:
		case R.id.button6:
		case R.id.button7:
		case R.id.button8:
		case R.id.button9:
		case R.id.button_0:
			// A lone "0" is replaced, so pressing 5 after "0" gives "5", not "05". The digit comes
			// from the button's own label.
			if(input.length() == 1 && input.charAt(0) == '0'){
				input.deleteCharAt(0);
			}
			input.append(((TextView)view).getText());
			break;
		default:
			break;
		}
		if(input.length() == 0) valueView.setText("0");
		else valueView.setText(input);
		findViewById(R.id.button_dot).setEnabled((flags & 0x2000) > 0 && input.indexOf(".") == -1);
		findViewById(R.id.button_clear).setEnabled(input.length() > 0);
		findViewById(R.id.button_del).setEnabled(input.length() > 0);
	}
}
