/*
 * Cancel handler of the value dialog. It only clears the owner's text box reference and writes
 * nothing, so the stored value stays unchanged.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.content.DialogInterface;

class TextCancelListener implements DialogInterface.OnClickListener{
	final AttributeItem owner;
	TextCancelListener(AttributeItem owner){
		this.owner=owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(owner.editText!=null){
			owner.editText.destroyDrawingCache();
			owner.editText=null;
		}
		
	}

}
