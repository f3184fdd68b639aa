/*
 * Shows the long "no update" toast with the XWLib instance as context; CheckUpdateTask posts it to
 * the main handler.
 */
package com.veldavel.xwidget_pro.util;

import android.widget.Toast;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;

class NoUpdateToast implements Runnable {

	private final CheckUpdateTask task;

	NoUpdateToast(CheckUpdateTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(XWLib.getInstance(), R.string.no_update, Toast.LENGTH_LONG).show();
	}
}
