/*
 * Runnable that load posts after a successful load to run notifyLoaded on the main handler.
 */
package com.veldavel.xwidget_pro.app;

class NotifyLoadedTask implements Runnable{
	final AbstractWidget widget;
	NotifyLoadedTask(AbstractWidget widget){
		this.widget=widget;
	}
	@Override
	public void run() {
		this.widget.notifyLoaded();
	}
}
