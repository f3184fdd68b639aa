/*
 * Accepts names that contain the keyword ignoring case and, when the owner has a file filter, also
 * pass that filter.
 */
package com.veldavel.xwidget_pro.adapter;

import java.io.File;
import java.io.FilenameFilter;

class NameFilter implements FilenameFilter{
	final String keyword;
	final FileListAdapter owner;
	
	NameFilter(FileListAdapter owner, String keyword){
		this.owner = owner;
		this.keyword = keyword;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		// lastIndexOf > -1 works as a contains test, so an empty keyword matches every name.
		boolean accept = name.toLowerCase()
				.lastIndexOf(keyword.toLowerCase()) > -1;

		if (owner.getFileFilter() != null) {
			accept = accept
					&& owner.getFileFilter().accept(new File(dir, name));
		}

		return accept;
	}
	
}
