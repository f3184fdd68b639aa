/*
 * Close-button handler that UnzipResultHandler sets after unpacking; it finishes the unzip
 * activity.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class UnzipFinishClickListener implements View.OnClickListener {
	
	final UnzipResultHandler handler;
	
	UnzipFinishClickListener(final UnzipResultHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onClick(View view) {
		handler.widget.finish();
	}

}
