/*
 * Delayed task that asks the adapter to load the model's next page, with no extra callback.
 */
package com.veldavel.xwidget_pro.adapter;

class RefreshStartRunnable implements Runnable{
	public RefreshStartRunnable(LocalWidgetAdapter adapter){
		this.adapter=adapter;
	}
    LocalWidgetAdapter adapter;
	@Override
	public void run() {
		adapter.refresh(null);		
	}

}
