/*
 * Preference row with a seek bar, a title, text, a summary and the current number, built from
 * seekbar_preference_view. The two-argument constructor reads text, summary, defaultValue and max
 * from the android attribute namespace. Binding loads the persisted int into the bar; each change
 * of the bar shows the number, persists it and notifies the change listener. onSetInitialValue
 * sets the value that is used when persistence is off.
 */
package com.veldavel.xwidget_pro.android;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	
	private SeekBar seekBar;
	private TextView textView;
	private TextView titleView;
	private TextView summaryView;
	private TextView valueView;
	private String text;
	private String summary;
	private int value;
	private int defaultValue = 0;
	private int maxValue = 100;
	private LayoutInflater inflater;
	
	public SeekBarPreference(Context context) {
		super(context);
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		// A text starting with @ is a resource reference. It is resolved to its string, or kept as
		// @ plus the id if the lookup fails.
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		if( text!=null && text.startsWith("@") ){
			int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","text",0);
			if(id>0){
				try{
					text = context.getString(id);
				}catch(Exception e){
					text = "@"+id;
				}
			}
		}
		int summaryId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "summary", 0);
		// A summary resource id wins over a literal summary string.
		summary = summaryId!=0 ? context.getString(summaryId) : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summary");
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue",0);
		// Without these attributes, the bar runs from 0 to 100 with a default of 0.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max",100);
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override public View getView(View convertView, ViewGroup parent){
		View view = convertView;
		if( view==null ){
			view = inflater.inflate(R.layout.seekbar_preference_view,null);
		}
		onBindView(view);
		return view;
	}
	
	@Override
	protected void onBindView(View view) {
		seekBar = (SeekBar)view.findViewById(R.id.seekBar1);
		textView = (TextView)view.findViewById(R.id.splash);
		titleView = (TextView)view.findViewById(R.id.title);
		valueView = (TextView)view.findViewById(R.id.value);
		summaryView = (TextView)view.findViewById(R.id.summary);
		if(titleView!=null) titleView.setText(getTitle());
		if(textView!=null) textView.setText(text!=null?text:"");
		if(summaryView!=null) summaryView.setText(summary!=null?summary:"");
		// The listener is attached before setProgress, so moving the bar to the stored value can
		// fire onProgressChanged, which persists that same value again.
		if(seekBar!=null) seekBar.setOnSeekBarChangeListener(this);
		// With persistence on, the stored int replaces the field on every bind, or defaultValue
		// when nothing is saved.
		if( shouldPersist() ){
			value = getPersistedInt(defaultValue);
		}
		if( valueView!=null ){
			valueView.setText(""+value);
		}
		seekBar.setMax(maxValue);
		seekBar.setProgress(value);
	}
	
	@Override
	public void onProgressChanged(SeekBar paramSeekBar, int value,
			boolean paramBoolean) {
		valueView.setText(""+value);
		if( shouldPersist() ){
			persistInt(value);
		}
		// The listener's return value is ignored, and the value has already been persisted before
		// it runs.
		callChangeListener(value);
	}
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		int value = 0;
		// Restoring takes the persisted int, or the attribute default when none is saved, or 0
		// when persistence is off. Otherwise a non-null default is cast to Integer and used, and a
		// null default leaves 0.
		if( restorePersistedValue ){
			if( shouldPersist() ){
				value = getPersistedInt(this.defaultValue);
			}
		}else{
			if( defaultValue!=null ){
				this.value = (Integer)defaultValue;
				return;
			}
		}
		this.value=value;
	}
	
	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
