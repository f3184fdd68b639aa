/*
 * Click handler for the info screen's refresh control; it only closes the info activity.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class InfoRefreshClickListener implements View.OnClickListener {

	final XWInfoActivity activity;
	
	InfoRefreshClickListener(final XWInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.closeActivity();
	}

}
