/*
 * A long press on the icon preview drops any custom icon file and shows the picked app's icon, or
 * the default icon if no app is picked.
 */
package com.veldavel.xwidget_pro.core.activity;

import android.view.View;

import com.veldavel.xwidget_pro.R;

class IconLongClickListener implements View.OnLongClickListener {
	final ShortcutCoreActivity activity;

	IconLongClickListener(ShortcutCoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.selectedIconPath = null;
		if (activity.selectedItem != null)
			activity.iconView.setImageDrawable(activity.selectedItem.icon);
		else
			activity.iconView.setImageResource(R.drawable.icon);
		return true;
	}
}
