/*
 * Wraps SharedPreferences reads and writes so that each takes a single static call. Overloads
 * without storeName use the default preferences; in the other overloads a null or empty storeName
 * also selects the default preferences, and any other name opens a private named file. Each write
 * opens an editor, applies one change and commits it before returning.
 */
package com.veldavel.xwidget_pro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * SharedPreferences辅助类
 */
public class PrefsHelper {
	public static void putInt(Context c, String key, int value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread, and its success flag is discarded
		// here.
		editor.commit();
	}

	public static void putString(Context c, String key, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putBoolean(Context context, String key, boolean val) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}
	/**
	 * Removing an absent key still commits, and the stored values stay unchanged.
	 */
	public static void remove(String storeName,Context context, String key) {
		SharedPreferences pref=null;
		if(storeName==null|| "".equals(storeName))
		{
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			// MODE_PRIVATE restricts the named file to the calling app.
			pref= context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
		}
		Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();
	}

	public static void putInt(String storeName,Context context, String key, int value) {
		SharedPreferences pref=null;
		if(storeName==null|| "".equals(storeName))
		{
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			pref= context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
		}
		Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putString(String storeName,Context context, String key, String value) {
		SharedPreferences pref=null;
		if(storeName==null|| "".equals(storeName))
		{
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			pref= context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
		}
		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putBoolean(String storeName,Context context, String key, boolean val) {
		SharedPreferences pref=null;
		if(storeName==null|| "".equals(storeName))
		{
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			pref= context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
		}
		Editor editor = pref.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	/**
	 * Returns defVal when the context is null or when the read throws, for example when
	 * SharedPreferences raises ClassCastException because the key holds a value of another type.
	 */
	public static int getInt(String storeName,Context context, String key, int defVal) {
		if (null == context) {
			return defVal;
		}
		SharedPreferences pref=null;
		try {
			if(storeName==null|| "".equals(storeName))
			{
				pref = PreferenceManager.getDefaultSharedPreferences(context);
			}
			else
			{
				pref= context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
			}
			return pref.getInt(key, defVal);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defVal;
	}

	/**
	 * Reads the default preferences by passing a null storeName.
	 */
	public static String getString(Context context, String key, String defVal) {
		return PrefsHelper.getString(null, context, key, defVal);
	}

	/**
	 * A null context returns null, not defVal, unlike getInt and getBoolean. Exceptions are not
	 * caught here.
	 */
	public static String getString(String storeName,Context context, String key, String defVal) {
		if (null == context) {
			return null;
		}
		SharedPreferences pref=null;

		if(storeName==null|| "".equals(storeName))
		{
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			pref= context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
		}
		// defVal is returned only when the key is absent; a key stored as another type throws to
		// the caller.
		return pref.getString(key, defVal);
	}
	public static boolean getBoolean(Context context, String key, boolean defVal) {
		return PrefsHelper.getBoolean(null, context, key, defVal);
	}

	/**
	 * Uses the same null-context and exception handling as getInt, so a stored value of the wrong
	 * type gives defVal instead of throwing.
	 */
	public static boolean getBoolean(String storeName,Context c, String key, boolean defVal) {
		if (null == c) {
			return defVal;
		}
		SharedPreferences pref=null;

		try {
			if(storeName==null|| "".equals(storeName))
			{
				pref = PreferenceManager.getDefaultSharedPreferences(c);
			}
			else
			{
				pref= c.getSharedPreferences(storeName,Context.MODE_PRIVATE);
			}
			return pref.getBoolean(key, defVal);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defVal;
	}

}
