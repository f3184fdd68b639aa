/*
 * Callback that makes the adapter redraw its rows after the model reloads its pages.
 */
package com.veldavel.xwidget_pro.adapter;

class NotifyRunnable implements Runnable {
	LocalWidgetAdapter adapter;
	NotifyRunnable(LocalWidgetAdapter adapter){
		this.adapter=adapter;
	}
	@Override
	public void run() {
		adapter.notifyDataSetChanged();			
	}

}
