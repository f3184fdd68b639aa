/*
 * Closes the storage dialog and ends the activity when the dialog is cancelled.
 */
package com.veldavel.xwidget_pro.core.activity;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final Select_storageActivity storageActivity;

	CancelListener(Select_storageActivity storageActivity) {
		this.storageActivity = storageActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		storageActivity.finish();
	}
}
