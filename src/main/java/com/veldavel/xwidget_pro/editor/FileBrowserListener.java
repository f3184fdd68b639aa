/*
 * Runs when the file browser changes directory, refreshing the up button, the copy checkbox and
 * the dialog's stored results.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.adapter.FileListAdapter;
import com.veldavel.xwidget_pro.adapter.FileSelectListener;

import java.io.File;

class FileBrowserListener implements FileSelectListener{
	final FileSelectorDialog dialog;
	FileBrowserListener(FileSelectorDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onFileSelected(FileListAdapter sender, File selectedFile) {
		dialog.findViewById(R.id.button_up).setEnabled(sender.canGoUp());
		// Clearing old copy results makes getFiles fall back to the browser's current selection.
		if(dialog.files != null) dialog.files.clear();
		// Copying is offered only while browsing outside an existing target directory.
		dialog.checkBox.setVisibility( (dialog.directory != null && dialog.directory.isDirectory() && !sender.getCurrentDir().equals(dialog.directory)) ? View.VISIBLE : View.GONE);
	}
	
}
