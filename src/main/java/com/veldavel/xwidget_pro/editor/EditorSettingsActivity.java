/*
 * Shows the editor preferences from pref_editor, stored in the private shared preferences file
 * xwidget_editor, and reports result code 1 to the caller.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.veldavel.xwidget_pro.R;

public class EditorSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager pm = getPreferenceManager();
		// The file name must be set before addPreferencesFromResource, so the preferences bind to
		// xwidget_editor.
		pm.setSharedPreferencesName("xwidget_editor");
		pm.setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.pref_editor);
		// Result code 1 is set both here and in onDestroy.
		setResult(1, new Intent());
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		setResult(1, intent);
		super.onDestroy();
	}

}
