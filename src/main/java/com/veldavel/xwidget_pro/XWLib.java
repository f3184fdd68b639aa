/*
 * Application subclass that keeps process-wide state in static fields and gives the rest of the
 * app static helpers for preferences, file paths, bitmap loading and caching, widget command
 * parsing, toasts, and alarms that restart the service or the app. onCreate stores the singleton,
 * reads the cached preference flags, broadcasts a widget update request, starts XWidgetService,
 * records the screen size and finally builds the bitmap cache. Helpers that use getInstance(),
 * screenWidth/screenHeight or bitmapCache therefore depend on onCreate having run. Bitmap lookups
 * share one LRU cache keyed by file path, and onLowMemory empties it.
 */
package com.veldavel.xwidget_pro;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.veldavel.xwidget_pro.util.WebImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XWLib extends Application {
	public static boolean screenOff = false;
	public static boolean serviceRunning = false;
	public static long screenOffTime = 0;
	public static boolean dataLoaded = false;
	public static int galleryOpened;
	public static int retryCount = 0;
	public static int configScreenOpened = 0;
	public static int weatherScreenOpened = 0;
	public static boolean updateNeeded = false;
	public static int defaultWidth = 600;
	public static int defaultHeight = 400;
	/**
	 * Filled by updateScreenSize during onCreate; adjustBitmapSize derives its pixel budget from
	 * this and screenWidth.
	 */
	public static int screenHeight;
	public static int screenWidth;
	public static Intent downloadServiceIntent;
	/**
	 * Handler() binds to the looper of the thread that first initialises this class, so posts run
	 * on that thread; postToast and postDialog depend on it being the main thread.
	 */
	public final static Handler mainHandler = new Handler();
	/**
	 * Loaded from the "isEnabledLog" preference in onCreate; gates log().
	 */
	public static boolean logEnabled = false;
	/**
	 * This and onlineSortType are read once in onCreate from "localWidgetListSortType" and
	 * "onlineWidgetListSortType".
	 */
	public static int localSortType = 0;
	public static int onlineSortType = 0;
	public static boolean enabledFlag = true;

	/**
	 * These flags are read once in onCreate from preferences; writing a preference later does not
	 * update them.
	 */
	public static boolean widgetMenuDisabled = false;
	public static boolean adBannerDisabled = false;
	public static boolean activeFlag = false;
	public static boolean antiFrozenEnabled = false;
	public static boolean firstRun = true;
	public static boolean useLocalLang = false;
	public static boolean firstSetPermission = true;
	/** Set by the first connectivity broadcast (the sticky one), so only later changes tick widgets. */
	public static boolean connectivitySeen = false;
	/** Cleared by the splash before its load task starts. */
	public static boolean loadCompleted = false;

	/**
	 * Bound in onCreate through WidgetManager.bindInstance.
	 */
	public static com.veldavel.xwidget_pro.app.WidgetManager widgetManager;
	/**
	 * Set in onCreate; getInstance() returns null before that.
	 */
	private static XWLib instance;
	/**
	 * Created last in onCreate with 20% of the memory available at startup; evictAll runs on
	 * onLowMemory.
	 */
	public static BitmapLruCache bitmapCache;

	/**
	 * A null or empty prefenceName selects the default preferences file. Any exception, such as
	 * the key holding a non-float value, is printed and defaultValue is returned.
	 */
	public static float getFloatPreference(String prefenceName, Context ctx,
			String key, float defaultValue) {
		SharedPreferences sp;
		float ret = defaultValue;
		try {
			if (prefenceName == null || "".equals(prefenceName)) {
				// 没有指定名称，使用默认值
				sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				sp = ctx.getSharedPreferences(prefenceName,
						Context.MODE_PRIVATE);
			}
			ret = sp.getFloat(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int getIntPreference(Context ctx, String key,
			int defaultValue) {
		// A null name makes the overload below read the default preferences file.
		return getIntPreference(null, ctx, key, defaultValue);
	}

	/**
	 * Returns availMem in bytes; onCreate sizes bitmapCache from this.
	 */
	public static long getAvailableMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}

	public static android.graphics.Bitmap adjustBitmapSize(
			android.graphics.Bitmap b) {
		// Pixel budget is the smaller of 128000 and 1.5 times the screen area, so on any screen
		// larger than about 85000 pixels the cap is 128000.
		int max = (int) Math.min(128000, 1.5D * XWLib.screenHeight
				* XWLib.screenWidth);
		Log.i("XWLib.adjustBitmapSize", "max size=" + max);
		Log.i("XWLib.adjustBitmapSize", "old size="
				+ (b.getHeight() * b.getWidth()));
		float ratio = ((float) b.getWidth()) / b.getHeight(); // w:h
		// Solves w*h = max with w/h = ratio. For a 400x200 bitmap with max 128000, ratio is 2, h =
		// (int)sqrt(64000) = 252, w = 128000/252 = 507, giving 127764 pixels. Smaller bitmaps are
		// scaled up to the same budget.
		int h = (int) Math.sqrt(max / ratio);
		int w = max / h;
		int size = w * h;
		Log.i("XWLib.adjustBitmapSize", "new size=" + size);
		try {
			b = android.graphics.Bitmap.createScaledBitmap(b, w, h, true);
		} catch (Exception e) {
			// On failure the original bitmap is returned unchanged.
			Log.e("XWLib.adjustBitmapSize", "new size=" + size, e);
		}
		return b;
	}

	/**
	 * Uses the file path as the cache key. A cached bitmap that has been recycled is decoded
	 * again. A failed decode returns null and leaves the cache untouched.
	 */
	public static android.graphics.Bitmap loadBitmap(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		android.graphics.Bitmap bmp = (android.graphics.Bitmap) bitmapCache
				.get(name);
		if (bmp == null || bmp.isRecycled()) {
			bmp = android.graphics.BitmapFactory.decodeFile(name);
			if (null == bmp) {
				return null;
			}
			bitmapCache.put(name, bmp);
		}

		return bmp;
	}

	/**
	 * One-shot RTC alarm that starts XWidgetService delay ms from now. RTC does not wake a
	 * sleeping device. The same request code and intent reuse one PendingIntent, so a later call
	 * replaces the earlier alarm.
	 */
	public static void scheduleServiceRestart(int delay) {
		Intent intent = new Intent(instance, XWidgetService.class);
		PendingIntent pendingIntent = PendingIntent.getService(instance, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager ams = (AlarmManager) instance
				.getSystemService(Context.ALARM_SERVICE);
		ams.set(AlarmManager.RTC, (System.currentTimeMillis() + delay),
				pendingIntent);
	}

	public static void showMessageDialog(Context ctx, String msg) {
		// The dialog is titled with the app name and needs a context that can show windows.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.app_name)).setMessage(msg);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Deprecated
	public static void setBooleanPreference(Context ctx, String key,
			boolean value) {
		setBooleanPreference(null, ctx, key, value);
	}

	/**
	 * Commands start with "!"; anything else is ignored. StringUtils splits the rest into an
	 * action before "=", a target before "," and a value after it. The target may list several
	 * element names separated by "|". Unknown actions do nothing, and any exception, including a
	 * null action, is caught and printed.
	 */
	public static void handleCommand(
			com.veldavel.xwidget_pro.app.AbstractWidget widget, String str) {
		if (!str.startsWith("!")) {
			return;
		}
		try {
			String body = str.substring(1);
			String action = com.veldavel.xwidget_pro.util.StringUtils
					.substringBefore(body, "=");
			String s = com.veldavel.xwidget_pro.util.StringUtils
					.substringAfter(body, "=");
			String obj = com.veldavel.xwidget_pro.util.StringUtils
					.substringBefore(s, ",");
			String value = com.veldavel.xwidget_pro.util.StringUtils
					.substringAfter(s, ",");
			java.util.List<String> targetNames = new java.util.ArrayList();
			if (obj.contains("|")) {
				// 多个名称
				String[] objs = obj.split("\\|");
				// Arrays.asList gives a fixed-size list, which is fine here because it is only
				// read.
				targetNames = java.util.Arrays.asList(objs);
			} else {
				targetNames.add(obj);
			}
			android.util.Log.d("img", str + "   s=" + s + "   cmd=" + action
					+ "   obj=" + obj + "   value=" + value);
			if (equalsIgnoreCaseSafe(action, "ChangeImgSrc")) {
				// ChangeImgSrc looks up the whole target string, so a "|" list is not split for
				// this action.
				com.veldavel.xwidget_pro.view.WidgetElement elem = widget
						.findElementByName(obj);
				if (elem != null) {
					elem.handleEvent((Object) value);
					elem.putString("src", value);
				}
				widget.layout();
			} else if (equalsIgnoreCaseSafe(action, "ShowHideObj")) {
				// 显示或隐藏多个
				for (int j = 0; j < targetNames.size(); j++) {
					com.veldavel.xwidget_pro.view.WidgetElement elem = widget
							.findElementByName(targetNames.get(j));
					if (elem != null) {
						// Toggles visibility and stores the new state under "visible" so it
						// persists with the element.
						elem.setVisible(!elem.visible);
						elem.putBoolean("visible", elem.visible);
					}
					widget.layout();
				}
			} else if (equalsIgnoreCaseSafe(action, "cmd")) {
				for (int j = 0; j < targetNames.size(); j++) {
					com.veldavel.xwidget_pro.view.WidgetElement elem = widget
							.findElementByName(targetNames.get(j));
					if (elem != null) {
						// Each named element runs value as a command; names with no matching
						// element are skipped.
						elem.runCommand(value, "");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A core named coreName gets the command first; if its handleAction returns true, the
	 * command is consumed and handleCommand is not reached. With a null or empty name the command
	 * goes straight to handleCommand.
	 */
	public static void dispatchCommand(
			com.veldavel.xwidget_pro.app.AbstractWidget widget,
			String coreName, String command) {
		if (widget == null) {
			return;
		}
		if (null == coreName && "".equals(coreName)) {
			return;
		}
		// A non-empty coreName lets that core try the command first. The core is passed as its own
		// first argument.
		if (coreName != null && !"".equals(coreName)) {
			com.veldavel.xwidget_pro.core.BaseCore core = widget
					.findCoreByName(coreName);
			if (core != null && core.handleAction(core, command)) {
				return;
			}
		}
		// Reached when there is no core name, no matching core, or the core returned false.
		handleCommand(widget, command);
	}

	/**
	 * commit() writes synchronously on the calling thread, and its result is ignored.
	 */
	@Deprecated
	public static void setIntPreference(String prefenceName, Context ctx,
			String key, int value) {
		SharedPreferences sp;
		if (prefenceName == null || "".equals(prefenceName)) {
			sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		} else {
			sp = ctx.getSharedPreferences(prefenceName, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putInt(key, value);
		spEditor.commit();
	}

	@Deprecated
	public static void setStringPreference(String prefenceName, Context ctx,
			String key, String value) {
		SharedPreferences sp;
		if (prefenceName == null || "".equals(prefenceName)) {
			sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		} else {
			sp = ctx.getSharedPreferences(prefenceName, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString(key, value);
		spEditor.commit();
	}

	@Deprecated
	public static void setBooleanPreference(String prefenceName, Context ctx,
			String key, boolean value) {
		SharedPreferences sp;
		if (prefenceName == null || "".equals(prefenceName)) {
			sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		} else {
			sp = ctx.getSharedPreferences(prefenceName, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putBoolean(key, value);
		spEditor.commit();
	}

	/**
	 * str1 must not be null or a NullPointerException is thrown; handleCommand calls this inside
	 * its try block.
	 */
	protected static boolean equalsIgnoreCaseSafe(String str1, String str2) {
		return str1.equalsIgnoreCase(str2);
	}

	/**
	 * Same fallback as getFloatPreference: a missing file or type mismatch yields defaultValue
	 * instead of throwing.
	 */
	public static int getIntPreference(String prefenceName, Context ctx,
			String key, int defaultValue) {
		SharedPreferences sp;
		int ret = defaultValue;
		try {
			if (prefenceName == null || "".equals(prefenceName)) {
				// 没有指定名称，使用默认值
				sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				sp = ctx.getSharedPreferences(prefenceName,
						Context.MODE_PRIVATE);
			}
			ret = sp.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Maps fixed English menu labels, compared case-insensitively, to localised strings. A label
	 * containing the case-sensitive text "Change Shortcut" has only that part replaced, so "Change
	 * Shortcut 2" keeps its " 2". Any other label is returned unchanged.
	 */
	public static String translateLabel(String label) {
		if ("12/24 hour clock".equalsIgnoreCase(label)) {
			return getInstance().getResources().getString(
					R.string.hourclock12_24);
		} else if ("time zone settings".equalsIgnoreCase(label)) {
			return getInstance().getResources().getString(
					R.string.timezone_settings);
		} else if ("Change Location".equalsIgnoreCase(label)) {
			return getInstance().getResources().getString(
					R.string.change_location);
		} else if ("Weather Information".equalsIgnoreCase(label)) {
			return getInstance().getResources().getString(R.string.weather_info);
		} else if ("Update weather".equalsIgnoreCase(label)) {
			return getInstance().getResources().getString(
					R.string.update_weather);
		} else if ("Metric units".equalsIgnoreCase(label)) {
			return getInstance().getResources().getString(R.string.unit_metric);
		} else if ("Imperial units".equalsIgnoreCase(label)) {
			return getInstance().getResources().getString(R.string.unit_imperial);
		} else if ("Metric/Imperial units".equalsIgnoreCase(label)) {
			return getInstance().getResources().getString(
					R.string.unit_metric_imp);
		} else if (label.indexOf("Change Shortcut") > -1) {
			return label.replace("Change Shortcut", getInstance().getResources()
					.getString(R.string.change_shortcut));
		}
		return label;
	}

	/**
	 * Unlike the int, float and boolean getters, this has no try block, so a non-string value
	 * under key surfaces as a ClassCastException to the caller.
	 */
	public static String getStringPreference(String prefenceName, Context ctx,
			String key, String defaultValue) {
		SharedPreferences sp;
		if (prefenceName == null || "".equals(prefenceName)) {
			sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		} else {
			sp = ctx.getSharedPreferences(prefenceName, Context.MODE_PRIVATE);
		}
		return sp.getString(key, defaultValue);
	}

	/**
	 * Tells that the local widgets changed (e.g. one was deleted): AppEventReceiver rewrites the
	 * widget list and clears the local widget cache.
	 */
	public static void notifyWidgetsChanged() {
		getInstance().sendBroadcast(new Intent("com.veldavel.xwidget_pro.refreshwidgetlist"));
	}

	/** Logs msg when logging is enabled in the gallery's menu. */
	public static void log(String msg) {
		if (logEnabled) {
			Log.i("xwidget", msg);
		}
	}

	/**
	 * mainHandler is made when this class is initialised, which happens on the main thread as the
	 * application starts; calling this from a worker thread just makes sure that has happened.
	 */
	public static void ensureMainHandler() {
	}

	public static void startBackgroundUpdate() {
		// Skips the update when external storage is not mounted, because WidgetListWriter works
		// with widgets stored there.
		if (!isSdCardMounted()) {
			return;
		}
		// Each call starts a new thread, so overlapping calls run concurrently.
		new Thread(new com.veldavel.xwidget_pro.WidgetListWriter()).start();
	}

	/**
	 * Does nothing while the editor is active. With a delay of 1000, the restart broadcast fires
	 * at +1000 ms and, if widgets exist, the service alarm fires at +1500 ms.
	 */
	public static void restartApp(int delayTime) {
		if (com.veldavel.xwidget_pro.editor.EditorManager.isActive())
			return;
		if (com.veldavel.xwidget_pro.app.WidgetManager.bindInstance(
				getInstance().getApplicationContext()).hasWidgets()) {
			// 如果没有widget在运行，就不重启
			scheduleServiceRestart(delayTime + 500);
		}
		Intent intent = new Intent();
		intent.setAction("com.veldavel.xwidget_pro.restartapp");
		// A zero or negative delay broadcasts immediately. Otherwise an RTC alarm with request
		// code 0 sends the broadcast, and a newer call replaces a pending one.
		if (delayTime <= 0) {
			getInstance().sendBroadcast(intent);
		} else {
			AlarmManager ams = (AlarmManager) getInstance().getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getBroadcast(getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			ams.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime, pi);
		}
	}

	public static void openAppInMarket(Context ctx) {
		openMarketDetails(ctx, "com.veldavel.xwidget_pro");
	}

	public static void openMarketDetails(Context ctx, String packageName) {
		// Opens the store's details page for packageName through a market: URI. If no app handles
		// it, the exception is printed and nothing else happens.
		Uri uri = Uri.parse((new StringBuilder("market://details?id="))
				.append(packageName).toString());
		Intent it = new Intent("android.intent.action.VIEW", uri);
		try {
			ctx.startActivity(it);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static boolean getBooleanPreference(Context ctx, String key,
			boolean defaultValue) {
		return getBooleanPreference(null, ctx, key, defaultValue);
	}

	public static boolean getBooleanPreference(String prefenceName,
			Context ctx, String key, boolean defaultValue) {
		SharedPreferences sp;
		boolean ret = defaultValue;
		try {
			if (prefenceName == null || "".equals(prefenceName)) {
				// 没有指定名称，使用默认值
				sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				sp = ctx.getSharedPreferences(prefenceName,
						Context.MODE_PRIVATE);
			}
			ret = sp.getBoolean(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Ends with a slash so callers can append file names; createAppDirectories creates this
	 * folder.
	 */
	public static String getWidgetsDirectory() {
		return Environment.getExternalStorageDirectory().getPath()
				+ "/XWidget/Widgets/";
	}

	/**
	 * Reads the asset as UTF-8 and appends "\n" after every line, so CRLF endings come back as LF
	 * and non-empty text always ends with a newline. On an IOException, whatever was read before
	 * the error is returned.
	 */
	public static String readAssetText(Context ctx, String fileName) {
		String m = "";
		StringBuilder sb = new StringBuilder(m);
		InputStream is = null;
		try {
			is = ctx.getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			while ((m = br.readLine()) != null) {
				sb.append(m);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					// Closing the underlying stream is enough, because the readers only wrap it.
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Any exception, such as a null path, is printed and reported as false.
	 */
	public static boolean fileExists(String filePath) {
		try {
			java.io.File f = new java.io.File(filePath);
			if (f.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getPackagedDirectory() {
		// createAppDirectories does not create this folder.
		return getAppDirectory() + "/Packaged/";
	}

	/**
	 * Open browser with the targeted url.
	 */
	public static void openUrl(Context ctx, String url) {
		Intent intent = new Intent();
		// we need above sdk level 11
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		ctx.startActivity(intent);
	}

	public static void postToast(String s) {
		// Posting to mainHandler lets worker threads request a toast that is shown on the
		// handler's thread.
		Runnable r = new com.veldavel.xwidget_pro.LongToastRunnable(s);
		mainHandler.post(r);
	}

	public static String getAppDirectory() {
		return Environment.getExternalStorageDirectory().getPath()
				+ "/XWidget/";
	}

	public static void postDialog(String s) {
		// Despite its name, this posts a ShortToastRunnable.
		Runnable r = new com.veldavel.xwidget_pro.ShortToastRunnable(s);
		mainHandler.post(r);
	}

	/**
	 * Runs only when external storage is mounted. It creates the Cache, Widgets and Cache/imgs
	 * folders and an empty .nomedia file, which tells the media scanner to skip the XWidget tree.
	 * mkdirs also creates missing parents, and its result is ignored.
	 */
	public static void createAppDirectories() {
		if (isSdCardMounted()) {
			String externalDir = Environment.getExternalStorageDirectory()
					.getPath();
			File f = new File(externalDir + "/XWidget/Cache/");
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(externalDir + "/XWidget/Widgets/");
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(externalDir + "/XWidget/.nomedia");
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			f = new File(externalDir + "/XWidget/Cache/imgs");
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	public static boolean isSimplifiedChineseLocale() {
		String langName = XWLib.getInstance().getResources()
				.getString(R.string.langname);
		// True only when the active resources resolve langname to this exact string.
		return "简体中文".equals(langName);
	}

	/**
	 * Returns null when the file is missing or cannot be decoded. The stream is closed in finally
	 * after the decoded bitmap has already been obtained.
	 */
	public static android.graphics.Bitmap decodeBitmapStream(String filePath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			return android.graphics.BitmapFactory
					.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public static void stopWidgetService() {
		XWLib lib = getInstance();
		lib.stopService(new Intent(lib, XWidgetService.class));
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static XWLib getInstance() {
		return instance;
	}

	public android.graphics.Bitmap getFileBitmap(java.io.File f) {
		// Directories yield null. A file that no longer exists has its stale cache entry removed
		// before the lookup.
		if (f.isDirectory()) {
			return null;
		}
		String key = f.getAbsolutePath();
		if (!f.exists()) {
			bitmapCache.remove(key);
		}
		android.graphics.Bitmap result = (android.graphics.Bitmap) bitmapCache.get(key);
		if (result != null) {
			return result;
		}
		String ext = com.veldavel.xwidget_pro.util.FileUtil.getExtension(f);
		// APK files use the package's icon; other files are decoded down to the launcher icon
		// size.
		if (".apk".equalsIgnoreCase(ext)) {
			BitmapDrawable bd = (BitmapDrawable) loadApkIcon(f.getAbsolutePath());
			result = bd.getBitmap();
		} else {
			result = decodeSampledBitmap(f.getAbsolutePath(), getResources()
					.getDimensionPixelSize(android.R.dimen.app_icon_size));
			if (result == null) {
				// fall back to the icon for the file extension, cached by extension
				result = loadAssetPng(ext);
				// The fallback icon is cached under the extension. Files of that type share one
				// entry, and each later lookup by path misses and tries decoding again.
				key = ext;
			}
		}
		if (result != null) {
			bitmapCache.put(key, result);
		}
		return result;
	}

	/**
	 * Makes a bounds-only pass first, then decodes with a sample size chosen from width alone;
	 * tall narrow images are not reduced. For width 1000 and maxSize 96, ratio is 10 and
	 * inSampleSize is 11. The decoder rounds that down to 8, giving a width of 125.
	 */
	public android.graphics.Bitmap decodeSampledBitmap(String filePath,
			int maxSize) {
		if (filePath == null || filePath.length() == 0) {
			return null;
		}
		android.graphics.Bitmap large = null;
		try {
			android.graphics.BitmapFactory.Options opt = new android.graphics.BitmapFactory.Options();
			opt.inJustDecodeBounds = true; // 刚开始只估算尺寸
			android.graphics.BitmapFactory.decodeFile(filePath, opt);
			int filesize = opt.outHeight;
			if (opt.outWidth > maxSize) {
				int ratio = opt.outWidth / maxSize;
				opt.inSampleSize = ratio + 1;
				opt.outWidth = maxSize;
				opt.outHeight = opt.outHeight / opt.inSampleSize;
			}
			// 得到合适的实际尺寸
			opt.inJustDecodeBounds = false;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			large = android.graphics.BitmapFactory.decodeFile(filePath, opt);
		} catch (Throwable e) {
			// any decoding failure leaves the result null
		}
		return large;
	}

	public void updateScreenSize() {
		WindowManager windowMgr = (WindowManager) XWLib.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		// Pixel size of the default display in the current orientation. It is read once in
		// onCreate and not refreshed on rotation.
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	public Drawable loadApkIcon(String archiveFilePath) {
		Drawable d = null;
		try {
			// Uses reflection on hidden framework classes. PackageParser reads the archive's
			// ApplicationInfo to get the icon resource id. An AssetManager pointed at the APK path
			// backs a Resources object that uses this app's display metrics and configuration, and
			// that object loads the icon.
			Class<?> packageParserClass = Class
					.forName("android.content.pm.PackageParser");
			Object packageParser = packageParserClass.getConstructor(
					new Class[] { String.class }).newInstance(archiveFilePath);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			Method pkgParserMethod = packageParserClass.getDeclaredMethod(
					"parsePackage", new Class[] { File.class, String.class,
							DisplayMetrics.class, Integer.TYPE });
			Object pkg = pkgParserMethod.invoke(packageParser, new Object[] {
					new File(archiveFilePath), archiveFilePath, metrics, 0 });
			Class<?> packageClass = pkg.getClass();
			Field applicationInfoField = packageClass
					.getDeclaredField("applicationInfo");
			ApplicationInfo info = (ApplicationInfo) applicationInfoField
					.get(pkg);
			Class<?> assetMagClass = Class
					.forName("android.content.res.AssetManager");
			Constructor<?> assetMagCons = assetMagClass
					.getConstructor((Class[]) null);
			Object assetMag = assetMagCons
					.newInstance((Object[]) null);
			Method assetMag_addAssetPathMtd = assetMagClass.getDeclaredMethod(
					"addAssetPath", new Class[] { String.class });
			assetMag_addAssetPathMtd
					.invoke(assetMag, new Object[] { archiveFilePath });
			Class<?> resClass = Resources.class;
			Resources res = getResources();
			Constructor<?> resCons = resClass.getConstructor(new Class[] {
					assetMag.getClass(), res.getDisplayMetrics().getClass(),
					res.getConfiguration().getClass() });

			Resources resObj = (Resources) resCons
					.newInstance(new Object[] { assetMag,
							res.getDisplayMetrics(), res.getConfiguration() });
			d = resObj.getDrawable(info.icon);

		} catch (Exception e) {
		}
		if (d == null) {
			d = XWLib.getInstance().getResources()
					.getDrawable(R.drawable.android);
		}
		return d;

	}

	public android.graphics.Bitmap loadAssetPng(String filename) {
		// A null or empty extension gets the generic file icon from resources.
		if (filename == null || filename.length() == 0) {
			return android.graphics.BitmapFactory.decodeResource(this
					.getResources(), R.drawable.filedialog_file);
		}
		if (filename.indexOf('.') == 0) {
			filename = filename.substring(1);
		}
		// A leading dot is stripped and the name upper-cased, so ".jpg" loads the asset
		// "PNG/JPG.png"; a missing asset returns null.
		filename = filename.toUpperCase();
		android.graphics.Bitmap bmp = null;
		android.content.res.AssetManager mgr = getAssets();
		InputStream is = null;
		try {
			is = mgr.open("PNG/" + filename + ".png");
			return android.graphics.BitmapFactory.decodeStream(is, null, null);
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bmp;
	}

	@Override
	public void onCreate() {
		// The crash handler is set up and instance stored before the helpers below call
		// getInstance().
		super.onCreate();
		// support library setup for this application
		MultiDex.install(this);
		com.veldavel.xwidget_pro.util.CrashHandler crashHandler = com.veldavel.xwidget_pro.util.CrashHandler
				.getInstance();
		crashHandler.init(this);
		instance = this;
		createAppDirectories();
		widgetManager = com.veldavel.xwidget_pro.app.WidgetManager.bindInstance(instance);
		localSortType = getIntPreference(instance, "localWidgetListSortType", 0);
		onlineSortType = getIntPreference(instance, "onlineWidgetListSortType", 0);
		widgetMenuDisabled = XWLib.getBooleanPreference(instance, "isDisableWidgetMenu", false);
		adBannerDisabled = XWLib.getBooleanPreference(instance, "isDisableAdBanner", false);
		antiFrozenEnabled = XWLib.getBooleanPreference(instance, "isEnabledAntiFrozen", false);
		firstRun = XWLib.getBooleanPreference(instance, "isFirstRun", true);
		useLocalLang = XWLib.getBooleanPreference(instance, "isUseLocalLang", false);
		firstSetPermission = getBooleanPreference(instance, "isFirstSetPermission", true);
		logEnabled = getBooleanPreference(instance, "isEnabledLog", false);

		Log.i("xwidget", "XWLib ... onCreate---------------------"
				+ Build.VERSION.SDK_INT);
		final Intent int1 = new Intent(
				"com.veldavel.xwidget_pro.XWAction");
		// Broadcasts XWAction with NEED_UPDATE_WIDGET, then starts XWidgetService.
		int1.putExtra("com.veldavel.xwidget_pro.NEED_UPDATE_WIDGET", true);
		instance.sendBroadcast(int1);
		instance.startService(new Intent(instance, XWidgetService.class));
		updateScreenSize();
		// Available bytes times 0.2, narrowed to int. A float-to-int cast saturates at
		// Integer.MAX_VALUE rather than wrapping.
		int maxMemory = (int) (XWLib.getAvailableMemory(instance) * 0.2f);
		bitmapCache = new com.veldavel.xwidget_pro.BitmapLruCache(this, maxMemory);
	}

	@Override
	public void onLowMemory() {
		// Empties both bitmap caches before handing the callback to the framework.
		bitmapCache.evictAll();
		WebImageView.clearCache();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, never on production
		// devices.
		super.onTerminate();
	}
}
