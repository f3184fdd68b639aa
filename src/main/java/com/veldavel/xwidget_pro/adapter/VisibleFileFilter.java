package com.veldavel.xwidget_pro.adapter;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only files that File.isHidden reports as not hidden.
 */
class VisibleFileFilter implements FileFilter {
	final FileListAdapter owner;
	VisibleFileFilter(FileListAdapter owner){
		this.owner = owner;
	}
	
	@Override
	public boolean accept(File pathname) {
		return !pathname.isHidden();
	}
}
