package com.veldavel.xwidget_pro.editor;

import android.text.Editable;
import android.text.TextWatcher;

import com.veldavel.xwidget_pro.R;

/**
 * The create button of the welcome screen is enabled only while a folder name is typed.
 */
class FolderNameWatcher implements TextWatcher {
	final XWidgetEditorFragment owner;

	FolderNameWatcher(XWidgetEditorFragment fragment) {
		owner = fragment;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		owner.findView(R.id.button_create_widget).setEnabled(editable.toString().trim().length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
