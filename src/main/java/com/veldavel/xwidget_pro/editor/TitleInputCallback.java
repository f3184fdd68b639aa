/*
 * Dialog result callback that stores the number picker dialog's string form as the attribute value
 * when a result arrives.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.editor.schema.AttributeItem;

class TitleInputCallback implements ResultCallback {
		TitleInputCallback(XWidgetEditorFragment owner, AttributeItem entry) {
			this.owner = owner;
			this.entry = entry;
		}
		final XWidgetEditorFragment owner;
		final AttributeItem entry;
		@Override
		public void onResult(NumberPickerDialog dialog) {
			entry.setValue( dialog.toString());
		}
	};
