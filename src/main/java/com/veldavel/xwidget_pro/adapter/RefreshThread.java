package com.veldavel.xwidget_pro.adapter;

/**
 * Reloads the filtered cache off the main thread. position is the category from reloadAsync.
 */
class RefreshThread extends Thread {
	LocalWidgetAdapter adapter;
	Runnable callback;
	int position;
	RefreshThread(LocalWidgetAdapter adapter, int position,Runnable callback){
		this.adapter=adapter;
		this.position=position;
		this.callback=callback;
	}
	public void run(){
		adapter.model.reloadFiltered(position);
		adapter.model.loadNextPage(new RefreshDoneRunnable(this));
	}
}
