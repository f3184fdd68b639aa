/*
 * Runnable that asks the fragment behind a widget load listener to refresh its preview.
 */
package com.veldavel.xwidget_pro.editor;

class DelayedRefreshTask implements Runnable {
	DelayedRefreshTask(WidgetLoadListener coord) {
		this.listener = coord;
	}
	final WidgetLoadListener listener;

	@Override public void run() {
		listener.owner.refreshPreview();
	}
}
