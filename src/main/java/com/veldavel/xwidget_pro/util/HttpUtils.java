/*
 * Blocking HTTP GET helpers, and every address first goes through serverUrl. openStream opens the
 * connection, readAll drains and closes a stream, and fetchString joins the two into text.
 * downloadFile writes a response body to disk through a temporary file, and isNetworkAvailable
 * checks the active network.
 */
package com.veldavel.xwidget_pro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * The server setting: when the system property xwidget.server (e.g. http://127.0.0.1:8080) is
	 * set, an address keeps its path and query and takes that scheme and host; unset, it stands.
	 */
	public static String serverUrl(String urlString) {
		String server = System.getProperty("xwidget.server");
		if (server == null || server.length() == 0 || urlString == null)
			return urlString;
		int start = urlString.indexOf("://");
		if (start < 0)
			return urlString;
		int path = start + 3;
		while (path < urlString.length() && "/?#".indexOf(urlString.charAt(path)) < 0)
			path++;
		if (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		return server + urlString.substring(path);
	}

	public static String fetchString(String urlString, int timeOutSeconds)
			throws IOException {
		byte[] bytes = readAll(openStream(urlString, timeOutSeconds));
		if (bytes == null)
			return null;
		// Decodes the bytes with the platform's default charset.
		String s = new String(bytes);
		return s;
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm;

			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				return activeNetwork.isAvailable();
			}
		}
		return false;
	}

	public static boolean downloadFile(String urlString, String outFile,
			int timeOutSeconds) {
		URL url = null;
		FileOutputStream os = null;
		InputStream is = null;
		try {
			// The connection opens before any file is touched, so a failed connection leaves the
			// existing target unchanged.
			url = new URL(serverUrl(urlString));
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			// Bounds only the connect phase, in milliseconds: 60 seconds becomes 60000.
			urlConnection.setConnectTimeout(timeOutSeconds * 1000);
			is = urlConnection.getInputStream();
			File f = new File(outFile);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			// Download into a temporary file first, then replace the target
			File tmpFile = new File(outFile + ".dltmp");
			if (tmpFile.exists())
				tmpFile.delete();

			os = new FileOutputStream(tmpFile);
			IoUtils.copyStream(is, os);
			f.delete();
			tmpFile.renameTo(f);
			// Reports whether the target exists after the rename, not the rename's own result.
			return f.exists();
		} catch (IOException e) {
			// Any I/O failure, including an HTTP error status from getInputStream, ends in false.
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(os);
			IoUtils.closeQuietly(is);
		}
		return false;
	}

	/**
	 * Null input yields null, not an empty array; otherwise the stream is closed even if a read
	 * throws.
	 */
	public static byte[] readAll(InputStream input) throws IOException {
		if (input == null)
			return null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int n;
			while ((n = input.read(buf)) != -1)
				output.write(buf, 0, n);
		} finally {
			input.close();
		}
		return output.toByteArray();
	}

	public static InputStream openStream(String urlString, int timeOutSeconds)
			throws IOException {
		URL url = new URL(serverUrl(urlString));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(timeOutSeconds * 1000);
		return conn.getInputStream();
	}
}
