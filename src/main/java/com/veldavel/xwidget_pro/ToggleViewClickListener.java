/*
 * Toggles the search field. A field that is gone is shown and focused, and a field in any other
 * state is hidden as gone.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class ToggleViewClickListener implements View.OnClickListener {
	
	final XWConfigActivity activity;
	
	ToggleViewClickListener(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if (activity.searchEdit.getVisibility() == View.GONE) {
			activity.searchEdit.setVisibility(View.VISIBLE);
			activity.searchEdit.requestFocus();
		} else {
			activity.searchEdit.setVisibility(View.GONE);
		}
	}

}
