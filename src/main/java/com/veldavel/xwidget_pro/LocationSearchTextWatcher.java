package com.veldavel.xwidget_pro;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the city grid again, in place of the search results, once the search box is emptied.
 */
class LocationSearchTextWatcher implements TextWatcher {
	
	final XWeatherChangeLocationActivity activity;

	LocationSearchTextWatcher(final XWeatherChangeLocationActivity activity) {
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
		if (s.toString().trim().length() == 0) {
			activity.cityGrid.setVisibility(View.VISIBLE);
			activity.searchResults.setVisibility(View.GONE);
		}
	}
}
