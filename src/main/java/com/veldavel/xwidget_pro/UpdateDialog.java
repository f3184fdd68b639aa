package com.veldavel.xwidget_pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Tells of the newer version in the update check's answer (its versionName, or else its
 * versionCode, and its description when given) and offers to open the app's store page.
 */
public class UpdateDialog implements DialogInterface.OnClickListener {

	private final Context context;
	private final JSONObject info;

	public UpdateDialog(Context context, JSONObject info) {
		this.context = context;
		this.info = info;
	}

	public void show() {
		String installed = "";
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = info.optString("versionName", String.valueOf(info.optInt("versionCode", 0)));
		String message = context.getString(R.string.update_dialog_message, version, installed);
		String description = info.optString("description", "");
		if (description.length() > 0)
			message += "\n\n" + description;
		new AlertDialog.Builder(context).setTitle(R.string.update_dialog_title).setMessage(message)
				.setPositiveButton(R.string.update_dialog_get, this)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		XWLib.openAppInMarket(context);
	}
}
