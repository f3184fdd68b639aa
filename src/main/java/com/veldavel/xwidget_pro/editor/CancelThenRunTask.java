/*
 * Runnable that cancels the owning fragment's progress dialog and then runs an optional follow-up
 * task.
 */
package com.veldavel.xwidget_pro.editor;

class CancelThenRunTask implements Runnable {
		CancelThenRunTask(XWidgetEditorFragment owner, Runnable next) {
			this.owner = owner;
			this.next = next;
		}

		final XWidgetEditorFragment owner;
		final Runnable next;
		
		@Override
		public void run() {
			owner.progressDialog.cancel();
			// A null follow-up is allowed: the dialog is still cancelled and nothing more happens.
			if (next != null) {
				next.run();
			}
		}
	}
