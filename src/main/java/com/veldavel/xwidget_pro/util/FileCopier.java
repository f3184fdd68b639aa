package com.veldavel.xwidget_pro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies files and folders; a failed copy leaves its reason in lastError.
 */
public class FileCopier {
	/** Message of the last failed copy. */
	public static String lastError;

	/** Copies the file src to dst; an existing dst is kept unless overwrite is set. */
	public static boolean copy(String src, String dst, boolean overwrite) {
		File source = new File(src);
		File target = new File(dst);
		if (source.getAbsoluteFile().equals(target.getAbsoluteFile())) {
			return true;
		}
		if (target.exists() && !overwrite) {
			lastError = dst + " exists";
			return false;
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			IoUtils.copyStream(in, out);
			return true;
		} catch (IOException e) {
			lastError = e.getMessage();
			return false;
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(out);
		}
	}

	/** Copies everything inside the folder srcDir into dstDir, sub-folders included. */
	public static boolean copyFolder(String srcDir, String dstDir, boolean overwrite) {
		File[] files = new File(srcDir).listFiles();
		if (files == null) {
			lastError = srcDir + " is not a folder";
			return false;
		}
		new File(dstDir).mkdirs();
		for (File f : files) {
			File target = new File(dstDir, f.getName());
			boolean ok = f.isDirectory()
					? copyFolder(f.getPath(), target.getPath(), overwrite)
					: copy(f.getPath(), target.getPath(), overwrite);
			if (!ok) {
				return false;
			}
		}
		return true;
	}
}
