/*
 * Closes the owning download activity through closeWithResult on any click, whichever view fired
 * it.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class DownloadListClickListener implements View.OnClickListener{
	final DownloadWidgetActivity activity;
	DownloadListClickListener(final DownloadWidgetActivity activity){
		this.activity = activity;
	}
	public void onClick(View view) {
		activity.closeWithResult();
	}
}//DownloadListClickListener
