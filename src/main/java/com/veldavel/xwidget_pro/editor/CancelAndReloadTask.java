/*
 * Runnable that cancels the owning fragment's progress dialog and then has the fragment update its
 * menu items.
 */
package com.veldavel.xwidget_pro.editor;

class CancelAndReloadTask implements Runnable {

		CancelAndReloadTask(XWidgetEditorFragment owner) {
			this.owner = owner;
		}

		final XWidgetEditorFragment owner;
		
		@Override
		public void run() {
			owner.progressDialog.cancel();
			owner.updateMenuItems();
		}
	}
