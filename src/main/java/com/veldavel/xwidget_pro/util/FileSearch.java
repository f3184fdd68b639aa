/*
 * Starts a background scan from a fixed root, cancelling any earlier scan that is not already
 * cancelled.
 */
package com.veldavel.xwidget_pro.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FilenameFilter;

public class FileSearch {
	
	private File directory;
	private AsyncTask task;
	
	public FileSearch (File rootDirectory) {
		this.directory = rootDirectory;
	}
	
	public File getDirectory() {
		return directory;
	}

	public void search(FilenameFilter filter, FileSearchListener listener) {
		File dir = getDirectory();
		// A null root makes search a no-op.
		if (dir == null) {
			return;
		}
		if (task!=null && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new FileScanTask(this, dir, listener);		
		task.execute(new FilenameFilter[]{filter});
	}
}
