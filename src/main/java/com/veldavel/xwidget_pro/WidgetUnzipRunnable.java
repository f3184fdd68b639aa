/*
 * Unzips the widget archive into XWidget on external storage after a one-second pause. It reports
 * to the handler with what 1 on success and what 0 on any exception.
 */
package com.veldavel.xwidget_pro;

import android.os.Environment;
import android.os.Message;

import com.veldavel.xwidget_pro.util.ZipUtils;

class WidgetUnzipRunnable implements Runnable {
	
	final XWUnzipWidget widget;

	WidgetUnzipRunnable(final XWUnzipWidget widget) {
		this.widget = widget;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 0;

		try {Thread.sleep(1000);} catch (InterruptedException e1) {e1.printStackTrace();}
		
  	try{
  		ZipUtils.unzip(widget.widgetPath, Environment.getExternalStorageDirectory().getPath() + "/XWidget/");
  		msg.what = 1;
  	}catch(Exception e){
			e.printStackTrace();
			msg.what = 0;
		}

		// Sent in both cases, so UnzipResultHandler always shows a result and the close button.
		widget.handler.sendMessage(msg);
	}

}
