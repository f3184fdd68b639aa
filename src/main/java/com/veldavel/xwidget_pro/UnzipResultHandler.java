package com.veldavel.xwidget_pro;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Any what below 1 is shown as a failure. Either way the progress bar hides and a close button
 * appears.
 */
class UnzipResultHandler extends Handler {
	
	final XWUnzipWidget widget;

	UnzipResultHandler(final XWUnzipWidget widget) {
		this.widget = widget;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what < 1){
			widget.infoText.setText(R.string.unpack_failed);
		}else{
			widget.infoText.setText(widget.widgetFile.getName() + " " + widget.getResources().getString(R.string.unpacked_success));
		}
		widget.progressBar.setVisibility(View.INVISIBLE);
		widget.actionButton.setVisibility(View.VISIBLE);
		widget.actionButton.setOnClickListener(new UnzipFinishClickListener(this));
		super.handleMessage(msg);
	}

}
