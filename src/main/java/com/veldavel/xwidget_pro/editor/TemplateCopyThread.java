/*
 * Copies a template folder into the new widget's directory on a background thread. On success it
 * posts SaveRunnable to the main thread, which writes the widget info and runs the creation
 * callback. On failure it shows a toast, logs FileCopier.lastError, and the callback is not run.
 */
package com.veldavel.xwidget_pro.editor;

import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.util.FileCopier;

class TemplateCopyThread extends Thread {
	final EditorManager manager;
	final String folder;
	final Runnable callback;

	TemplateCopyThread(EditorManager aThis, String s, Runnable runnable) {
		manager = aThis;
		folder = s;
		callback = runnable;
	}

	@Override
	public void run(){
		if(FileCopier.copyFolder(folder, manager.document.getWidgetDir(), true)){
			//switch to main thread
			XWLib.getInstance();
			XWLib.mainHandler.post(new SaveRunnable(this));
		}else {
			XWLib.postToast("Create failed where copy template:" + FileCopier.lastError);
			Log.e("XWidgetEditor", "copy template error:" + FileCopier.lastError);
		}
	}
}
