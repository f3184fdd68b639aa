/*
 * OK handler of the label dialog for corelabel attributes. It stores the dialog text through
 * setValue, so empty text removes the property.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.view.View;

import com.veldavel.xwidget_pro.editor.LabelEditDialog;

class CoreLabelPickListener implements View.OnClickListener{
	final AttributeItem owner;
	final LabelEditDialog dialog;
	CoreLabelPickListener(AttributeItem owner,LabelEditDialog dialog){
		this.owner=owner;
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		owner.setValue(dialog.getText());
		
	}

}
