/*
 * Counts the matching entries of a folder off the main thread and writes the count with a unit
 * into a row's TextView.
 */
package com.veldavel.xwidget_pro.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;

import java.io.File;
import java.io.FileFilter;

final class CountTask extends AsyncTask<File, Void, String> {
	final FileFilter filter;
	final View countView;

	CountTask(FileFilter filter, View countView) {
		this.filter = filter;
		this.countView = countView;
	}

	@Override
	protected String doInBackground(File... params) {
		// Example: a count of 5 gives "5" followed by unit_items, while 0 and 1 take unit_item.
		int count = FileListAdapter.countFiles(params[0], filter);
		return count
				+ FileListAdapter.getString(count > 1 ? R.string.unit_items
						: R.string.unit_item);
	}
	
	@Override
	protected void onCancelled() {
		// Whether the task is cancelled or finishes, the view's entry leaves pendingTasks.
		FileListAdapter.pendingTasks.remove(countView);
	}
	
	protected void onPostExecute(String result) {
		FileListAdapter.pendingTasks.remove(countView);
		TextView view = (TextView) countView;
		view.setText(result);
	}
}
