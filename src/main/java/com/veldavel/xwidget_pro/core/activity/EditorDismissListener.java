/*
 * Applies the file picked in the icon selector to the shortcut editor when the selector closes,
 * unless it was cancelled.
 */
package com.veldavel.xwidget_pro.core.activity;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.editor.FileSelectorDialog;
import com.veldavel.xwidget_pro.util.FileUtil;

import java.io.File;

class EditorDismissListener implements DialogInterface.OnDismissListener {
	final IconClickListener parent;
	final FileSelectorDialog dialog;

	EditorDismissListener(IconClickListener parent, FileSelectorDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.dialog.isCancelled())
			return;
		// Only the first selected file is used; if there is none, the current icon stays.
		File file = this.dialog.getFirstFile();
		if (file != null) {
			// The path is stored relative to the widget directory, and the preview is loaded again
			// from that relative path.
			parent.activity.selectedIconPath = FileUtil.toRelativePath(file.getAbsolutePath(), parent.activity.getWidgetConfig()
					.getWidgetDir());
			parent.activity.iconView.setImageBitmap(parent.activity.getWidgetConfig().loadBitmap(
					parent.activity.selectedIconPath, null));
		}
	}
}
