/*
 * Click handler for the info screen's update control; it only closes the info activity.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class InfoUpdateClickListener implements View.OnClickListener {

	final XWInfoActivity activity;
	
	InfoUpdateClickListener(final XWInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.closeActivity();
	}
}
