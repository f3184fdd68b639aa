/*
 * Shows the outcome of a package export. A non-null path opens a success dialog that offers to
 * view the file, and null shows an error toast.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.AlertDialog;
import android.widget.Toast;

import com.veldavel.xwidget_pro.R;

class ExportResultTask implements Runnable {

		ExportResultTask(PackageExportTask task, String path) {
			this.task = task;
			this.path = path;
		}
		final PackageExportTask task;
		final String path;
		
		@Override
		public void run() {
			if (path != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(task.owner.getActivity());
				builder.setTitle(R.string.msg_pkg_success);
				builder.setMessage(R.string.msg_view_file);
				builder.setPositiveButton(android.R.string.ok, new OpenFileClickListener(this));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			} else {
				Toast.makeText(task.owner.getActivity(), "Error", Toast.LENGTH_LONG).show();
			}
			
			// The progress dialog is cancelled after either outcome, so it does not stay up once
			// the result is shown.
			task.owner.progressDialog.cancel();
		}
	}
