/*
 * Copies the browser's selected files into the dialog's target directory on a background thread
 * and records the destination files in dialog.files. It then posts the callback to the main
 * handler.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.util.FileCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileCopyThread extends Thread{
	final Runnable callback;
	final FileSelectorDialog dialog;

	FileCopyThread(FileSelectorDialog dialog, Runnable next) {
		super();
		this.dialog = dialog;
		this.callback = next;
	}

	@Override
	public void run() {
		List sources = dialog.browser.getSelectedFiles();
		if(sources != null){
			if(dialog.files != null) dialog.files.clear();
			else dialog.files = new ArrayList();
			for(Object file : sources){
				// Keeps the file name: /a/b.png copied into /sdcard/x becomes /sdcard/x/b.png.
				String path = dialog.directory.getAbsolutePath() + '/' + ((File)file).getName();
				if(FileCopier.copy(((File)file).getAbsolutePath(), path, true)){
					XWLib.bitmapCache.invalidate(path);
				}
				// The destination is recorded even when the copy returns false.
				dialog.files.add(new File(path));
			}
		}
		if(callback != null){
			XWLib.ensureMainHandler();
			XWLib.mainHandler.post(callback);
		}
	}
}
