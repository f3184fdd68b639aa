package com.veldavel.xwidget_pro.app;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the gallery's online list by the search text as it is typed.
 */
class SearchTextWatcher implements TextWatcher {
	final XWMainActivity activity;

	SearchTextWatcher(XWMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.onlineAdapter.setFilter(s.toString());
		activity.updateCounter();
	}
}
