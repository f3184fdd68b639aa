/*
 * Closes the menu on click, clearing closeOnStop first so the flag is already false while
 * closeMenu runs.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class MenuCloseClickListener implements View.OnClickListener {
	
	final XWMenuActivity activity;
	
	MenuCloseClickListener(final XWMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.closeOnStop = false;
		activity.closeMenu();
	}

}
