/*
 * Counts the entries that pass the wrapped FileFilter into counter[0], and the one-element array
 * lets the caller read the total. accept always returns false, so the listing itself comes back
 * empty.
 */
package com.veldavel.xwidget_pro.adapter;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

final class CountingFilter implements FilenameFilter {
	final FileFilter filter;
	final int[] counter;
	
	CountingFilter(FileFilter filter, int[] counter){
		this.filter = filter;
		this.counter = counter;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		if(filter.accept(new File(dir, filename)))
			counter[0]++;
		return false;
	}
}
