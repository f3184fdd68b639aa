package com.veldavel.xwidget_pro.app;

/**
 * Posted by notifyCancelled; calls onCancelled on one listener.
 */
class NotifyUpdateTask implements Runnable{
	final AbstractWidget widget;
	final XWidgetListener listener;
	NotifyUpdateTask(AbstractWidget widget, XWidgetListener listener){
		this.widget=widget;
		this.listener=listener;
	}
	@Override
	public void run() {
		this.listener.onCancelled(this.widget);
	}
}
