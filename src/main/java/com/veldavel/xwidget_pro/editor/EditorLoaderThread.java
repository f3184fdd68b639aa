package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.editor.schema.SchemaRegistry;

/**
 * Schema loading is run as a separate thread.
 *
 */
class EditorLoaderThread extends Thread {
	
	EditorLoaderThread(XWidgetEditorActivity activity) {
		this.activity = activity;
	}
	
	final XWidgetEditorActivity activity;

	@Override
    public void run() {
		// Runs on this thread, off the main thread; nothing is posted back when loading ends.
		SchemaRegistry.load(activity);
    }
}
