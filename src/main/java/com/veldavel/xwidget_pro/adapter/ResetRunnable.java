/*
 * Callback that redraws the adapter after a deletion reloads the model's pages.
 */
package com.veldavel.xwidget_pro.adapter;

class ResetRunnable implements Runnable{
LocalWidgetAdapter adapter;
ResetRunnable(LocalWidgetAdapter adapter){
	this.adapter=adapter;
}
@Override
public void run() {
	adapter.notifyDataSetChanged();
	
}
}
