/*
 * Dialog listener that deletes the controller's selected object, whichever button it is attached
 * to, since the button index is ignored.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class ClearDialogListener implements DialogInterface.OnClickListener {

		ClearDialogListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		
		final XWidgetEditorFragment owner;
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			owner.controller.deleteSelected();
		}
	};
