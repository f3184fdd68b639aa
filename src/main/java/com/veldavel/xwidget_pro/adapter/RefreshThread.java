package com.veldavel.xwidget_pro.adapter;

/**
 * Reloads the filtered cache off the main thread. category comes from reloadAsync.
 */
class RefreshThread extends Thread {
	LocalWidgetAdapter adapter;
	Runnable callback;
	int category;
	RefreshThread(LocalWidgetAdapter adapter, int category,Runnable callback){
		this.adapter=adapter;
		this.category=category;
		this.callback=callback;
	}
	public void run(){
		adapter.model.reloadFiltered(category);
		adapter.model.loadNextPage(new RefreshDoneRunnable(this));
	}
}
