/*
 * Saves the chosen storage to the DiskCore and refreshes it as soon as an item is tapped, then
 * ends the activity.
 */
package com.veldavel.xwidget_pro.core.activity;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.core.DiskCore;

class StorageChoiceListener implements DialogInterface.OnClickListener {
	final Select_storageActivity storageActivity;

	StorageChoiceListener(Select_storageActivity storageActivity) {
		this.storageActivity = storageActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (storageActivity.core != null) {
			((DiskCore) storageActivity.core).setDiskName(which == 0 ? "C" : "D");
			storageActivity.core.persist();
			storageActivity.core.refreshNow();
		}
		dialog.dismiss();
		storageActivity.finish();
	}
}
