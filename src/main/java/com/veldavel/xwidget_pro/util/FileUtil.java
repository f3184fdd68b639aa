package com.veldavel.xwidget_pro.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers: extensions, writing text files, deleting folders and opening a file in another app.
 */
public class FileUtil {

	/** The extension with its dot (".png"), or "" when the name has none. */
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/** Writes content as UTF-8 to dir/fileName, creating dir when missing. */
	public static void writeString(String content, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName)), "UTF-8");
		try {
			writer.write(content);
		} finally {
			IoUtils.closeQuietly(writer);
		}
	}

	public static void writeText(String text, String dir, String fileName) throws IOException {
		writeString(text, dir, fileName);
	}

	/** Deletes a folder with everything in it (or a single file); true when it is gone. */
	public static boolean deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		return file.delete() || !file.exists();
	}

	public static boolean deleteFolder(File folder) {
		return deleteRecursively(folder);
	}

	public static boolean deleteDirectory(File folder) {
		return deleteRecursively(folder);
	}

	/** Deletes the files directly in dir whose names end with ext (e.g. ".xwp"). */
	public static void deleteFilesByExtension(File dir, String ext) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase().endsWith(ext.toLowerCase())) {
				f.delete();
			}
		}
	}

	public static void deleteFilesWithExtension(File dir, String ext) {
		deleteFilesByExtension(dir, ext);
	}

	/** Opens the file in an app that views its type. */
	public static void openFile(File file, Context context) {
		String ext = getExtension(file);
		String type = ext.length() > 1
				? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase())
				: null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("FileUtil", "no app opens " + file, e);
		}
	}

	/**
	 * The path of absPath relative to baseDir ("/w/a/img/x.png" under "/w/a" or "/w/a/" is
	 * "img/x.png"); a path outside baseDir is returned unchanged.
	 */
	public static String toRelativePath(String absPath, String baseDir) {
		String base = baseDir.endsWith("/") ? baseDir : baseDir + "/";
		return absPath.startsWith(base) ? absPath.substring(base.length()) : absPath;
	}
}
