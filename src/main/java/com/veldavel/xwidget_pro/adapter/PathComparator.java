/*
 * Orders path strings with directories before files, then by name ignoring case.
 */
package com.veldavel.xwidget_pro.adapter;

import java.io.File;
import java.util.Comparator;

class PathComparator implements Comparator {
	final FileListAdapter owner;

	PathComparator(FileListAdapter owner) {
		this.owner = owner;
	}

	public int comparePaths(String p1, String p2) {
		File file1 = new File(p1);
		File file2 = new File(p2);
		// Example: directory "b" sorts before file "a.txt", and files "B.txt" and "a.txt" put
		// a.txt first. Paths that are neither a file nor a directory, such as missing ones, fall
		// through to the name comparison.
		if (file1.isDirectory() && file2.isFile()) {
			return -1;
		}else if(file1.isFile() && file2.isDirectory()){
			return 1;
		}else{
			return file1.getName().compareToIgnoreCase(file2.getName());
		}
	}

	@Override
	public int compare(Object object1, Object object2) {
		return comparePaths((String) object1, (String) object2);
	}
}
