/*
 * OK handler of the label dialog for events attributes. It saves the dialog text through setValue,
 * so empty text removes the property.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.view.View;

import com.veldavel.xwidget_pro.editor.LabelEditDialog;

class EventPickListener implements View.OnClickListener{
	final AttributeItem owner;
	final LabelEditDialog dialog;
	EventPickListener(AttributeItem owner,LabelEditDialog dlg){
		this.owner=owner;
		this.dialog=dlg;
	}
	@Override
	public void onClick(View v) {
		owner.setValue(dialog.getText());
	}
}
