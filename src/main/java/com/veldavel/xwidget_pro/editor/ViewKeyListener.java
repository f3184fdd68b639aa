/*
 * Listens on the add-object dialog's name field and copies the whole field text into the dialog's
 * object name.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.KeyEvent;
import android.view.View;

/**
 * Applies the entered name when a key is released.
 *
 */
class ViewKeyListener implements View.OnKeyListener {
	
	ViewKeyListener(AddObjectDialog a_) {
		owner = a_;
	}

	final AddObjectDialog owner;
	
	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	if (event.getAction() == KeyEvent.ACTION_UP) {
    		owner.setObjectName(owner.nameField.getText().toString());
    	}
	    // Returning false lets the field still process the key, so typing itself is unaffected.
	    return false;
    }
}
