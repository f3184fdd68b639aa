/*
 * Runs on the main thread after a delete: drops the deleted path from the browser's list and
 * redraws.
 */
package com.veldavel.xwidget_pro.adapter;

class RefreshRunnable implements Runnable {
	final DeleteThread deleteThread;
	RefreshRunnable(DeleteThread deleteThread){
		this.deleteThread = deleteThread;
	}
	
	@Override
	public void run() {
		deleteThread.browser.fileNames.remove(deleteThread.path);
		deleteThread.browser.notifyDataSetChanged();
	}	
}
