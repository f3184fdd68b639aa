package com.veldavel.xwidget_pro.editor;

import android.text.Editable;
import android.text.TextWatcher;

import com.veldavel.xwidget_pro.R;

/**
 * The search button of the file chooser is enabled only while a name is typed.
 */
class FileNameWatcher implements TextWatcher {
	final FileSelectorDialog dialog;

	FileNameWatcher(FileSelectorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		dialog.findViewById(R.id.button_go).setEnabled(editable.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
