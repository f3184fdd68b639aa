/*
 * Feeds file search results into a FileListAdapter. onResults swaps in the whole list, while
 * onItemFound appends each hit as it arrives, redraws and always returns false.
 */
package com.veldavel.xwidget_pro.adapter;

import com.veldavel.xwidget_pro.util.FileSearchListener;

import java.util.List;

class BrowserListener implements FileSearchListener{
	
	final FileListAdapter browser;
	
	BrowserListener(FileListAdapter browser){
		this.browser = browser;
	}
	
	@Override
	public void onResults(List fileNameList) {
		browser.fileNames = fileNameList;
		browser.notifyDataSetChanged();
	}

	@Override
	public boolean onItemFound(String fileName) {
		browser.fileNames.add(fileName);
		browser.notifyDataSetChanged();
		return false;
	}
}
