/*
 * Runnable that reopens the current widget folder through the fragment owning a confirm-reload
 * listener.
 */
package com.veldavel.xwidget_pro.editor;

class ReloadTask implements Runnable {

		ReloadTask(ConfirmReloadListener listener) {
			this.listener = listener;
		}
		final ConfirmReloadListener listener;
		
		@Override
		public void run() {
			listener.owner.openWidget(listener.owner.folderName);
		}
	};
