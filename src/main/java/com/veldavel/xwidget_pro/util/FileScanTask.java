/*
 * Walks a directory tree in the background, using a stack of directories still to visit.
 * onPreExecute pushes the root on the UI thread before scan runs. Each found path goes to the
 * listener as progress, and the full list arrives in onPostExecute.
 */
package com.veldavel.xwidget_pro.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

class FileScanTask extends AsyncTask<FilenameFilter, String, List>{
	Stack dirStack = new Stack();
	
	final File root;
	final FileSearchListener listener;
	final FileSearch owner;
	List results = new ArrayList();
	
	FileScanTask(FileSearch owner, File root, FileSearchListener listener){
		this.owner = owner;
		this.root = root;
		this.listener = listener;
	}
	
	protected List scan(FilenameFilter...filters) {
		// Only the first filter is used, and it applies to the names in every directory, so a
		// directory it rejects is neither listed nor descended.
		FilenameFilter filter = filters[0];		
		while (!dirStack.isEmpty()) {
			File dir = (File)dirStack.pop();
			String[] names = dir.list(filter);
			// list() yields null for unreadable directories and non-directories
			if (names == null) {
				continue;
			}
			for (String name : names) {
				File file = new File(dir,name);
				if (file.isFile()) {
					results.add(file.getAbsolutePath());
					publishProgress(file.getAbsolutePath());
				} else {
					results.add(file.getAbsolutePath());
					publishProgress(file.getAbsolutePath());
					dirStack.push(file);
				}
			}
		}
		return results;
	}
	
	protected void deliverResults(List results) {
		listener.onResults(results);
	}
	
	protected void reportProgress(String...progress) {
		listener.onItemFound(progress[0]);
	}

	@Override
	protected void onPreExecute() {
		dirStack.push(root);
	}

	@Override
	protected List doInBackground(FilenameFilter... params) {
		return scan(params);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		reportProgress(values);
	}
	
	@Override
	protected void onPostExecute(List result) {
		deliverResults(result);
	}	
}
