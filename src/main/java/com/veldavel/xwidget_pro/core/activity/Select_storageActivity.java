/*
 * Shows a single-choice dialog offering internal or external storage; each of its three listeners
 * ends the activity.
 */
package com.veldavel.xwidget_pro.core.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import com.veldavel.xwidget_pro.BaseWeatherActivity;
import com.veldavel.xwidget_pro.R;

public class Select_storageActivity extends BaseWeatherActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no widget configuration, no dialog is shown.
		if (widgetConfig == null)
			return;
		// Item 0 is preselected, and a tap is applied at once by StorageChoiceListener, since the
		// dialog has no OK button.
		new AlertDialog.Builder(this).setTitle(getString(R.string.select_storage))
				.setIcon(R.drawable.icon)
				.setSingleChoiceItems(
						new String[] { getString(R.string.internal_storage), getString(R.string.external_storage) }, 0,
						new StorageChoiceListener(this))
				.setNegativeButton(R.string.Cancel, new NegativeClickListener(this)).setCancelable(true)
				.setOnCancelListener(new CancelListener(this)).show();
	}
}
