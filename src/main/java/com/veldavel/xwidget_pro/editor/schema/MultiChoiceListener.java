/*
 * Receives check toggles in the multi-select list and does nothing with them; ListConfirmListener
 * reads the checked rows on OK.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener{
	final AttributeItem owner;
	MultiChoiceListener(AttributeItem owner){
		this.owner=owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		
	}
	

}
