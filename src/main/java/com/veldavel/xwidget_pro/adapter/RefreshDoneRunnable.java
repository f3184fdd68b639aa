/*
 * Completion callback for a RefreshThread reload. It takes the model's loaded widgets as the
 * adapter's items, posts the thread's callback to the main handler, redraws, and clears the
 * refreshing flag last.
 */
package com.veldavel.xwidget_pro.adapter;

import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;

class RefreshDoneRunnable implements Runnable{
	RefreshThread thread;
	public RefreshDoneRunnable(RefreshThread thread){
		this.thread=thread;
	}
public void run(){
	
	thread.adapter.setItems(thread.adapter.model.getLoadedWidgets()); 
	
	Log.d("LocalWidgetAdapter.refresh","refresh ok:count="+thread.adapter.getCount());
	if(thread.callback!=null)XWLib.mainHandler.post(thread.callback);
	thread.adapter.notifyDataSetChanged();
	thread.adapter.refreshing=false;
}
}
