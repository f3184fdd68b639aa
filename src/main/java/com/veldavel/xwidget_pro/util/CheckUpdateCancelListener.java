/*
 * Cancelling the progress dialog cancels its CheckUpdateTask with interruption allowed, so
 * onPostExecute is skipped and no update dialog or toast follows.
 */
package com.veldavel.xwidget_pro.util;

import android.content.DialogInterface;

/**
 * Cancels a {@link CheckUpdateTask}.
 */
class CheckUpdateCancelListener implements DialogInterface.OnCancelListener {

	final CheckUpdateTask task;

	CheckUpdateCancelListener(CheckUpdateTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
