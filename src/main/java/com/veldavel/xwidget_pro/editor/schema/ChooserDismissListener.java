package com.veldavel.xwidget_pro.editor.schema;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.editor.FileSelectorDialog;
import com.veldavel.xwidget_pro.util.FileUtil;

import java.io.File;

/**
 * When the file chooser closes with a file chosen, the attribute takes the file's path relative to
 * the widget folder. A cancelled chooser changes nothing.
 */
class ChooserDismissListener implements DialogInterface.OnDismissListener {
	final AttributeItem owner;
	final String folder;

	ChooserDismissListener(AttributeItem owner, String folder) {
		this.owner = owner;
		this.folder = folder;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		FileSelectorDialog selector = (FileSelectorDialog) dialog;
		if (selector.isCancelled())
			return;
		File file = selector.getFirstFile();
		if (file != null)
			owner.setValue(FileUtil.toRelativePath(file.getAbsolutePath(), folder));
	}
}
