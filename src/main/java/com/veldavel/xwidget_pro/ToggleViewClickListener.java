package com.veldavel.xwidget_pro;

import android.view.View;

/**
 * Shows or hides the options panel. It takes focus when shown.
 */
class ToggleViewClickListener implements View.OnClickListener {
	
	final XWConfigActivity activity;
	
	ToggleViewClickListener(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if (activity.optionsPanel.getVisibility() == View.GONE) {
			activity.optionsPanel.setVisibility(View.VISIBLE);
			activity.optionsPanel.requestFocus();
		} else {
			activity.optionsPanel.setVisibility(View.GONE);
		}
	}

}
