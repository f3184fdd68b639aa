package com.veldavel.xwidget_pro.editor.schema;

import com.veldavel.xwidget_pro.util.FileUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * The image chooser's filter: visible folders, and files whose "*.ext;" is among the attribute's
 * image extensions.
 */
class ImagePickListener implements FileFilter {
	final AttributeItem owner;

	ImagePickListener(AttributeItem owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return !f.isHidden();
		String exname = "*" + FileUtil.getExtension(f).toLowerCase() + ";";
		return owner.defaultExtensions.contains(exname);
	}
}
