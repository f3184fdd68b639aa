/*
 * Runnable that load posts to XWLib.mainHandler to pass a load error to the widget's listeners
 * through notifyError.
 */
package com.veldavel.xwidget_pro.app;

class NotifyErrorTask implements Runnable{
	final AbstractWidget widget;
	final Exception error;
	NotifyErrorTask(AbstractWidget widget, Exception error){
		this.widget=widget;
		this.error=error;
	}
	@Override
	public void run() {
		this.widget.notifyError(error);
	}
}
