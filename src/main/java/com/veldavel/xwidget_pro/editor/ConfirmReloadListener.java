/*
 * Dialog listener that has the fragment save first and then reopen its current widget folder,
 * through a ReloadTask handed to saveThen.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class ConfirmReloadListener implements DialogInterface.OnClickListener {

		ConfirmReloadListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			final Runnable next = new ReloadTask(this);
			owner.saveThen(next);
		}
	};
