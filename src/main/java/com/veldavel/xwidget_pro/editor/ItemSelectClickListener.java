/*
 * Applies a choice from a font list dialog by mapping the tapped index to a font family through
 * the adapter and storing it as the attribute value.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.adapter.FontListAdapter;
import com.veldavel.xwidget_pro.editor.schema.AttributeItem;

class ItemSelectClickListener implements DialogInterface.OnClickListener {
	ItemSelectClickListener(XWidgetEditorFragment owner, AttributeItem entry, FontListAdapter menuItems) {
		this.entry = entry;
		this.owner = owner;
		this.menuItems = menuItems;
	}
	final XWidgetEditorFragment owner;
	final AttributeItem entry;
	final FontListAdapter menuItems;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row index, so the adapter must list families in the same order as
		// the dialog rows.
		entry.setValue(menuItems.getFamily(which));
	}
}
