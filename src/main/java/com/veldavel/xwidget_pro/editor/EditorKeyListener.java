/*
 * Shows the editor activity's fragment for the chosen navigation position and reports the event as
 * handled.
 */
package com.veldavel.xwidget_pro.editor;

import android.support.v7.app.ActionBar;

class EditorKeyListener implements ActionBar.OnNavigationListener {
	final XWidgetEditorActivity activity;

	EditorKeyListener(XWidgetEditorActivity editoractivity) {
		activity = editoractivity;
	}

	@Override
	public boolean onNavigationItemSelected(int i, long l) {
		activity.showFragment(i);
		return true;
	}
}
