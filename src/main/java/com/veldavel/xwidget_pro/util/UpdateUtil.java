/*
 * Decides whether a newer build exists. fetchUpdateInfo downloads a JSON descriptor from a
 * locale-specific address and returns null on I/O or parse failure. isUpdateAvailable then
 * compares the descriptor's versionCode with the installed package's.
 */
package com.veldavel.xwidget_pro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {

	public static JSONObject fetchUpdateInfo() {
		try {
			String url = XWLib.isSimplifiedChineseLocale() ? "https://android.updates.example/update/update_pro_cn.txt?t=0"
					: "https://android.updates.example/update/update_pro.txt?t=0"; //$NON-NLS-1$
			// Appending the current time makes each request's query distinct.
			url += System.currentTimeMillis();
			String json = HttpUtils.fetchString(url, 30);
			JSONObject o = new JSONObject(json);
			return o;
		} catch (IOException e) {
			Log.e("UpdateUtil", e.getLocalizedMessage(), e);
		} catch (JSONException e) {
			Log.e("UpdateUtil", e.getLocalizedMessage(), e);
		}
		return null;
	}

	public static boolean isUpdateAvailable(Context context, JSONObject o) {
		if (o == null) {
			return false;
		}
		if (!HttpUtils.isNetworkAvailable(context)) {
			return false;
		}

		// A missing or non-numeric versionCode reads as 0, so the comparison fails for any
		// positive installed versionCode.
		int killedInWebVersion = o.optInt("versionCode", 0);

		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			Log.e("UpdateUtil", e.getLocalizedMessage(), e);
			return false;
		}
		// Installed 41 against remote 42 gives true; equal codes give false.
		return pInfo.versionCode < killedInWebVersion;
	}

}
