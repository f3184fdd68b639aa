/*
 * Stream helpers: closing without throwing, and copying one stream into another.
 */
package com.veldavel.xwidget_pro.util;

import android.util.Log;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
	/**
	 * Null is ignored; a close failure is logged, not thrown.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ex) {
			Log.e("IOUtils", "error while close",ex);
		}
	}
	/**
	 * Copies in 1 KB chunks until read returns -1, and leaves both streams open for the caller.
	 */
	public static void copyStream(InputStream is, FileOutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		while(true) {
			int bytes = is.read(buffer);
			if(bytes<0){
				break;
			}
			os.write(buffer, 0, bytes);
		}
	}
}
