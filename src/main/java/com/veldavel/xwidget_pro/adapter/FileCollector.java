/*
 * Acts as a listing filter that fills the browser's fileNames with the absolute paths of entries
 * its fileFilter accepts; returning false keeps the listing itself empty.
 */
package com.veldavel.xwidget_pro.adapter;

import java.io.File;
import java.io.FilenameFilter;

class FileCollector implements FilenameFilter{

	final FileListAdapter browser;
	
	FileCollector(FileListAdapter browser){
		this.browser = browser;
	}
	
	@Override
	public boolean accept(File dir, String fileName) {
		File f = new File(dir, fileName);
		if(browser.fileFilter.accept(f)){
			browser.fileNames.add(f.getAbsolutePath());
		}
		return false;
	}
}
