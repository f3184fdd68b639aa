/*
 * Background thread that lists all local widgets and posts the list to the main handler, where a
 * LoadTemplatesResultTask hands it to the fragment.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.WidgetManager;

import java.util.List;

/**
 * Read the local widgets in the background.
 *
 */
class LoadTemplatesThread extends Thread {
	
	LoadTemplatesThread(XWidgetEditorFragment _owner) {
		owner = _owner;
	}
	
	final XWidgetEditorFragment owner;

	@Override
    public void run() {
		List list = WidgetManager.getInstance().listAllLocalWidgets();
		XWLib.getInstance();
		XWLib.mainHandler.post(new LoadTemplatesResultTask(this, list));
	}
}
