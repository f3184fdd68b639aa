package com.veldavel.xwidget_pro.core.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.veldavel.xwidget_pro.core.ShortCutCore;

import java.io.File;

class OkClickListener implements View.OnClickListener {
	final ShortcutCoreActivity activity;

	OkClickListener(ShortcutCoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShortCutCore core = activity.shortcutCore;
		// Without a core, OK makes opening the picked app, if there is one, what the widget's click does.
		if (activity.shortcutCore == null) {
			if (activity.selectedItem != null)
				activity.getWidgetConfig().setOnClick(
						"!open="
								+ ShortCutCore.createShortcutIntent(activity.selectedItem.packageName,
										activity.selectedItem.className).toUri(0));
			activity.finish();
			return;
		}
		if (activity.selectedItem != null) {
			core.setShortCutTarget(activity.selectedItem.packageName, activity.selectedItem.className);
			// The app icon, of any kind, is drawn at its intrinsic size. With no custom file chosen,
			// it is written as label.png in the widget directory.
			Drawable icon = activity.selectedItem.icon;
			Bitmap bm = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			icon.setBounds(0, 0, bm.getWidth(), bm.getHeight());
			icon.draw(new Canvas(bm));
			if (activity.selectedIconPath == null) {
				activity.selectedIconPath = activity.selectedItem.label + ".png";
				ShortcutCoreActivity.saveBitmap(bm, new File(activity.getWidgetConfig().getWidgetDir(),
						activity.selectedIconPath));
			}
		}
		// If no app is picked and no file is chosen, the path set here is null.
		core.setIcon(activity.selectedIconPath);
		core.setDisplayName(activity.nameText.getText().toString());
		core.persist();
		core.refreshNow();
		activity.finish();
	}
}
