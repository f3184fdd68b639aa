/*
 * OK handler of the value dialog. For multi-select lists it gathers the checked rows and commits
 * their values and labels separately. Otherwise it saves the text box contents if a text box is
 * open. In both cases it then forgets the text box and dismisses the dialog.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

class ListConfirmListener implements DialogInterface.OnClickListener{
	final AttributeItem owner;
	ListConfirmListener(AttributeItem owner){
		this.owner=owner;
	}

	@Override
	public void onClick(DialogInterface dlg, int id) {
		if("list".equals(owner.type)&&owner.isMultiLine()){
			//set value to string list
			StringBuilder values=new StringBuilder();
			StringBuilder labels=new StringBuilder();
			// Checked rows are read from the dialog's list view by position, and positions match
			// choices order.
			SparseBooleanArray checkeds=((AlertDialog) dlg).getListView().getCheckedItemPositions();
			for(int n=0;n<owner.choices.size();n++){
				if(checkeds.get(n)){
					ChoiceItem ci=(ChoiceItem)owner.choices.get(n);
					labels.append(ci.label).append(',');
					values.append(ci.value).append(',');
				}
			}
			// Each entry was followed by a comma, so the last one is dropped; checked values a and
			// c become "a,c".
			if(values.length()>0)
				values.deleteCharAt(values.length()-1);
			if(labels.length()>0)
				labels.deleteCharAt(labels.length()-1);
			
			
			owner.commitValue(values.toString(), labels.toString());
		}else 
			if(owner.editText!=null)
			owner.setValue(owner.editText.getText().toString());
		if(owner.editText!=null){
			owner.editText.destroyDrawingCache();
			owner.editText=null;
		}
		dlg.dismiss();
			
		
	}

}
