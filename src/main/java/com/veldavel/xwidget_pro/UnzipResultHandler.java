package com.veldavel.xwidget_pro;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.veldavel.xwidget_pro.app.LocalWidgetCache;

/**
 * Any what below 1 is shown as a failure; success clears the local list cache and broadcasts
 * widgetInstallComplete. Either way the progress bar hides and a close button appears.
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
			// As after a download: the local list cache is rebuilt and open lists reload.
			LocalWidgetCache.clearCacheAsync((Runnable) null);
			widget.sendBroadcast(new Intent("com.veldavel.xwidget_pro.widgetInstallComplete"));
		}
		widget.progressBar.setVisibility(View.INVISIBLE);
		widget.actionButton.setVisibility(View.VISIBLE);
		widget.actionButton.setOnClickListener(new UnzipFinishClickListener(this));
		super.handleMessage(msg);
	}

}
