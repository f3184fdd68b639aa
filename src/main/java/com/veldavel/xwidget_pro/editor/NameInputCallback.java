/*
 * Dialog result callback that writes the picker dialog's string form into the attribute as its new
 * value when a result arrives.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.editor.schema.AttributeItem;

class NameInputCallback implements ResultCallback {
		NameInputCallback(XWidgetEditorFragment owner, AttributeItem entry) {
			this.owner = owner;
			this.entry = entry;
		}
		final XWidgetEditorFragment owner;
		final AttributeItem entry;
		@Override
		public void onResult(NumberPickerDialog dialog) {
			entry.setValue(dialog.toString());
		}
	};
