/*
 * Runs on the main thread: empties the adapter's current list, puts the loaded list in its place
 * and redraws.
 */
package com.veldavel.xwidget_pro.adapter;

import java.util.List;

class ApplyAppsRunnable implements Runnable {
	final AppLoader loader;
	final List apps;
	ApplyAppsRunnable(AppLoader loader, List apps){
		this.loader = loader;
		this.apps = apps;
	}
	
	@Override
	public void run() {
		loader.adapter.clearItems();
		loader.adapter.items = apps;
		loader.adapter.notifyDataSetChanged();
	}
}
