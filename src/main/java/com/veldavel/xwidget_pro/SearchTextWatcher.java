package com.veldavel.xwidget_pro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the online list by the search box text, then updates the counter.
 */
class SearchTextWatcher implements TextWatcher {

	final XWConfigActivity activity;

	SearchTextWatcher(final XWConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		activity.onlineAdapter.setFilter(editable.toString());
		activity.updateCounter();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
