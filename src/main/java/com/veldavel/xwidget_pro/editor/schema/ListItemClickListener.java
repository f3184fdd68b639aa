/*
 * Single-choice tap handler. It commits the value of the ChoiceItem at the tapped position and
 * displays the label at that same position, which matches because both arrays follow choices
 * order.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.content.DialogInterface;
import android.util.Log;

class ListItemClickListener implements DialogInterface.OnClickListener{
	final AttributeItem owner;
	final String labels[];
	ListItemClickListener(AttributeItem owner,String labels[]){
		this.owner=owner;
		this.labels=labels;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("List Attribute", "select:"+labels[which]);
		owner.commitValue(((ChoiceItem)owner.choices.get(which)).value,labels[which]);
		
	}

}
