/*
 * Opens a file selector rooted at the widget directory when the icon preview is tapped.
 */
package com.veldavel.xwidget_pro.core.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.veldavel.xwidget_pro.editor.FileSelectorDialog;

class IconClickListener implements View.OnClickListener {
	final ShortcutCoreActivity activity;

	IconClickListener(ShortcutCoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FileSelectorDialog dialog = new FileSelectorDialog(activity, activity.getWidgetConfig().getWidgetDir(),
				new FileSelectorDialog.FileSelectorCallback() {

					@Override
					public boolean onFileSelected(String path, Bitmap bm) {
						return true;
					}

					@Override
					public void onBitmapLoaded(Bitmap bm) {
					}
				});
		dialog.setOnDismissListener(new EditorDismissListener(this, dialog));
		dialog.show();
	}
}
