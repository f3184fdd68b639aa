/*
 * File filter for file attributes. It shows folders that are not hidden, and files whose
 * lower-cased extension, wrapped as "*" plus the extension plus ";", appears in the owner's key
 * field.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.util.Log;

import com.veldavel.xwidget_pro.util.FileUtil;

import java.io.File;
import java.io.FileFilter;

class ExtensionFileFilter implements FileFilter{
	final AttributeItem owner;
	ExtensionFileFilter(AttributeItem owner){
		this.owner=owner;
	}

	@Override
	public boolean accept(File f) {
		if(f.isDirectory())
			return !f.isHidden();
		String exname=FileUtil.getExtension(f);
		exname="*"+exname.toLowerCase()+";";
		Log.d("XAttribute", "exname="+exname);
		
		return owner.key.contains(exname);
	}

}
