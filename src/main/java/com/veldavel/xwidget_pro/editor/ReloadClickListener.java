/*
 * Dialog listener that reopens the widget in the fragment's current folder without saving first,
 * whichever button it is attached to.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {

		ReloadClickListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			owner.openWidget(owner.folderName);
		}
	};
