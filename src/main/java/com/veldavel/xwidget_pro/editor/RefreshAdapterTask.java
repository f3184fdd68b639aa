/*
 * Runnable that refreshes the fragment's object tree adapter, so posting it defers the refresh.
 */
package com.veldavel.xwidget_pro.editor;

class RefreshAdapterTask implements Runnable {

		RefreshAdapterTask(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override
		public void run() {
			owner.treeAdapter.refresh();
		}
	}
