/*
 * Dialog listener that creates a widget from the stored name, passing the name as both of the
 * first two arguments and null last.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

		ConfirmClickListener(XWidgetEditorFragment owner,
				String name) {
			this.owner = owner;
			this.name = name;
		}
		final XWidgetEditorFragment owner;
		final String name;
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			owner.createWidget(name, name, null);
		}
	};
