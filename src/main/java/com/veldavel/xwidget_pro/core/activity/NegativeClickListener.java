/*
 * The storage dialog's Cancel button closes the dialog and ends the activity without changing the
 * core.
 */
package com.veldavel.xwidget_pro.core.activity;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
	final Select_storageActivity storageActivity;

	NegativeClickListener(Select_storageActivity storageActivity) {
		this.storageActivity = storageActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		storageActivity.finish();
	}
}
