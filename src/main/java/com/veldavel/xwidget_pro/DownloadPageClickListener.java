/*
 * Calls closeWithResult on the owning download activity whenever its view is clicked.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class DownloadPageClickListener implements View.OnClickListener{
	final DownloadWidgetActivity activity;
	DownloadPageClickListener(final DownloadWidgetActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeWithResult();
	}
}//DownloadPageClickListener
