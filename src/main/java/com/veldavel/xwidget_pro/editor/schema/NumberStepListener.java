/*
 * Handles the up and down buttons of int and float rows, chosen by view id. Integers step by 1 and
 * floats by 0.01, and each result is saved through setValue.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.view.View;

import com.veldavel.xwidget_pro.R;

class NumberStepListener implements View.OnClickListener{
	final AttributeItem owner;
	NumberStepListener(AttributeItem owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		boolean isFloat="float".equals(owner.type);
		switch(v.getId()){
		case R.id.button_up:
			if(isFloat==false){
				int current=owner.getIntValue()+1;
				// Stepping up stops at the item's max; with max 10, a value of 10 stays 10.
				if(current>owner.getMax())
					current=owner.getMax();
				owner.setValue(current+"");
			}else{
				float current=owner.getFloatValue()+0.01f;
				owner.setValue(current+"");
			}
			break;
		case R.id.button_down:
			if(isFloat==false){
				int current=owner.getIntValue()-1;
				owner.setValue(current+"");
			}else{
				float current=owner.getFloatValue()-0.01f;
				owner.setValue(current+"");
			}
			break;
		}
		
	}

}
