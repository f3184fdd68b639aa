package com.veldavel.xwidget_pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Takes the user from the splash's permission notice to the app's system settings page, where the
 * permissions are granted; the splash checks them again when it resumes.
 */
public class HomeLauncher {
	private final Activity activity;

	public HomeLauncher(Activity activity) {
		this.activity = activity;
	}

	public void launch() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		// A new task is brought to front, not stacked again, when the notice's click and its
		// dismissal both launch.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
