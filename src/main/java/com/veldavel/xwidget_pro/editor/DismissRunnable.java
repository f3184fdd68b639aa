/*
 * Posted to the main thread once copying ends; it closes the progress dialog and then the file
 * selector.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.ProgressDialog;

class DismissRunnable implements Runnable{
	final ProgressDialog progress;
	final FileSelectorDialog dialog;
	DismissRunnable(FileSelectorDialog dialog, ProgressDialog progress){
		this.dialog = dialog;
		this.progress = progress;
	}

	@Override
	public void run() {
		progress.cancel();
		dialog.dismiss();
	}
	
}
