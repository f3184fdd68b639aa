/*
 * Hands the edit field's Editable to the OK listener as the clicked view's tag, then closes the
 * dialog whether or not a listener is set.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;

class OkClickListener implements View.OnClickListener{
	final LabelEditDialog dialog;
	OkClickListener(LabelEditDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		if(dialog.okListener != null){
			arg0.setTag(dialog.textField.getText());
			dialog.okListener.onClick(arg0);
		}
		dialog.dismiss();
	}
}
