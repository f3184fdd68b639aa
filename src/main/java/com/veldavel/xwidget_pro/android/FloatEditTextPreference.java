package com.veldavel.xwidget_pro.android;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Text preference whose value is kept as a float (rotateCenterX/Y in res/xml/widgetpreference,
 * read with readFloat). Text that is not a number is not stored.
 */
public class FloatEditTextPreference extends EditTextPreference {

	public FloatEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		try {
			return persistFloat(Float.parseFloat(value.trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		return String.valueOf(getPersistedFloat(0f));
	}
}
