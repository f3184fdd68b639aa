/*
 * Runnable that load posts once the cores are started to run notifyStart on the main handler.
 */
package com.veldavel.xwidget_pro.app;

class NotifyStartTask implements Runnable{
	final AbstractWidget widget;
	NotifyStartTask(AbstractWidget widget){
		this.widget=widget;
	}
	@Override
	public void run() {
		this.widget.notifyStart();
	}
}
