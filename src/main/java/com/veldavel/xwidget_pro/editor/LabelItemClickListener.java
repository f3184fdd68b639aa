/*
 * Puts the clicked label's first column into the edit field. In single-line mode it replaces the
 * text; otherwise it is inserted at the cursor.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.AdapterView;

class LabelItemClickListener implements AdapterView.OnItemClickListener{
	final LabelEditDialog dialog;
	
	LabelItemClickListener(LabelEditDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Without a label source nothing happens.
		if(dialog.adapter != null){
			if(dialog.singleLine){
				dialog.textField.setText(dialog.adapter.getRow(position)[0]);
			}else{
				int p = dialog.textField.getSelectionStart();
				dialog.textField.getText().insert(p, dialog.adapter.getRow(position)[0]);
			}
		}
	}
	
}
