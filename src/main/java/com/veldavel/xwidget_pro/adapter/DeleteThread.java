/*
 * Deletes a file or a whole folder off the main thread, then removes its path from the browser's
 * list on the main thread.
 */
package com.veldavel.xwidget_pro.adapter;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.util.FileUtil;

import java.io.File;

/**
 * 删除文件或文件夹
 *
 */
class DeleteThread extends Thread {
	final File target;
	final FileListAdapter browser;
	/**
	 * The same string the browser list holds, so RefreshRunnable can remove it by equality.
	 */
	final String path;

	DeleteThread(FileListAdapter browser, File target, String path) {
		this.browser = browser;
		this.target = target;
		this.path = path;
	}

	public void run() {
		boolean deleted = false;

		if (target.isFile()) {
			deleted = target.delete();
			// Only plain files drop their cached bitmap, keyed by path.
			XWLib.bitmapCache.invalidate(path);
		} else {
			deleted = FileUtil.deleteRecursively(target);
		}

		// 如果删除成功
		if (deleted) {
			// 将其从列表中删除
			XWLib.getInstance().mainHandler.post(new RefreshRunnable(this));
		}
	}
}
