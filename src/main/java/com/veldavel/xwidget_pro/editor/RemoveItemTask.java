/*
 * Runnable that removes the template adapter's selected item from its list and notifies the
 * adapter so the grid redraws.
 */
package com.veldavel.xwidget_pro.editor;

class RemoveItemTask implements Runnable {

		RemoveItemTask(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override
		public void run() {
			owner.templateAdapter.getItems().remove(owner.templateAdapter.getSelectedItem());
			owner.templateAdapter.notifyDataSetChanged();
		}
	}
