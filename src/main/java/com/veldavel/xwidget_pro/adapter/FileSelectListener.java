/*
 * Callback told which file was picked, and in which FileListAdapter.
 */
package com.veldavel.xwidget_pro.adapter;

import java.io.File;

public interface FileSelectListener {
	public void onFileSelected(FileListAdapter sender, File file);
}
