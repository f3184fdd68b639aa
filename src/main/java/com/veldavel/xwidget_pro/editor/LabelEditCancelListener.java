/*
 * Cancels the label edit dialog when its cancel button is clicked, without reporting any text.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;

class LabelEditCancelListener implements View.OnClickListener{
	final LabelEditDialog dialog;
	LabelEditCancelListener(LabelEditDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		dialog.cancel();
	}
}
