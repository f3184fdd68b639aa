/*
 * Accepts only entries that File.isHidden reports as not hidden, such as names not starting with a
 * dot on Unix.
 */
package com.veldavel.xwidget_pro.adapter;

import java.io.File;
import java.io.FileFilter;

class HiddenFileFilter implements FileFilter {
	final FileListAdapter owner;
	HiddenFileFilter(FileListAdapter owner){
		this.owner = owner;
	}
	
	@Override
	public boolean accept(File pathname) {
		return !pathname.isHidden();
	}
}
