/*
 * Checks the object name typed in AddObjectDialog after each edit. It shows a message for an
 * empty, malformed or taken name and clears the message when the name is usable.
 */
package com.veldavel.xwidget_pro.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;

class NameTextWatcher implements TextWatcher {
	final AddObjectDialog panel;

	NameTextWatcher(AddObjectDialog dialogpanel) {
		panel = dialogpanel;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		TextView view;
		int message;
		if (editable.toString().length() == 0) {
			view = panel.messageView;
			message = R.string.msg_input_name;
		} else if (!editable.toString().matches("^[a-zA-Z$_][a-zA-Z0-9_$]*")) {
			view = panel.messageView;
			message = R.string.msg_invalidate_name;
		} else {
			// getItem also returns null when no document is ready, so any well-formed name is
			// accepted then.
			if (panel.appManager.getItem(editable.toString()) == null) {
				panel.messageView.setText("");
				return;
			}
			view = panel.messageView;
			message = R.string.msg_name_exists;
		}
		view.setText(message);
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
