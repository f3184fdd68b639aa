/*
 * Receives each path a file scan finds, then the complete list.
 */
package com.veldavel.xwidget_pro.util;

import java.util.List;

public interface FileSearchListener {
	boolean onItemFound(String absolutePath);

	void onResults(List results);
}
