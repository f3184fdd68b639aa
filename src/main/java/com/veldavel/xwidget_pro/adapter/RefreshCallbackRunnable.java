/*
 * Completion callback for a page load: it redraws the adapter, runs the caller's optional
 * callback, then reports progress, with refreshing true while pages remain.
 */
package com.veldavel.xwidget_pro.adapter;

class RefreshCallbackRunnable implements Runnable{
	LocalWidgetAdapter adapter;
	Runnable callback;
	RefreshCallbackRunnable(LocalWidgetAdapter adapter,Runnable callback){
	 this.adapter=adapter;
	 this.callback=callback;
	}
@Override
public void run() {
	adapter.notifyDataSetChanged();
	if(callback!=null)callback.run();
	adapter.dispatchState(!adapter.model.isAllLoaded());
}
}
