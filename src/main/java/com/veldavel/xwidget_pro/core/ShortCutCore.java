/*
 * Launcher-shortcut data source. It keeps a target intent URI ("path"), a display name and an
 * icon, exposes them as template labels, and either launches the target or opens
 * ShortcutCoreActivity to choose one. The static launcher intent both lists launchable activities
 * and serves as the template for new targets. setShortCutTarget stores a chosen component, and
 * saveState and onLoadState carry the fields through the widget's properties.
 */
package com.veldavel.xwidget_pro.core;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.core.activity.ShortcutCoreActivity;

import java.net.URISyntaxException;
import java.util.List;

/**
 * 专门用于管理shortcut的核心类
 */
public class ShortCutCore extends BaseCore {
	/**
	 * Shared ACTION_MAIN intent with the launcher category, matching the activities shown in the
	 * app launcher.
	 */
	private static Intent mainIntent = new Intent(Intent.ACTION_MAIN);
	static {
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private String path = null;
	private String displayName;
	private String icon;
	private String fileName;
	private Intent intent;

	public ShortCutCore(AbstractWidget app) {
		super(app);
	}

	public static List queryLauncherActivities() {
		PackageManager pm = XWLib.getInstance().getPackageManager();
		List list = pm.queryIntentActivities(mainIntent, 0);
		return list;
	}

	public static Intent createShortcutIntent(String packageName, String className) {
		// A copy of the launcher intent with an explicit component; FLAG_ACTIVITY_NEW_TASK lets it
		// start from a non-activity context.
		Intent shortcutIntent = new Intent(mainIntent);
		shortcutIntent.setClassName(packageName, className);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return shortcutIntent;
	}

	@Override
	public boolean parseAttributes(AttributeSet attr) {
		this.displayName = attr.getAttributeValue(null, "displayName");
		this.icon = attr.getAttributeValue(null, "icon");
		this.path = attr.getAttributeValue(null, "path");
		super.parseAttributes(attr);
		// A shortcut has no periodic data. Interval 0 stops the timer, and leaving the
		// minute-change list keeps refreshAll away; the timer start that follows is skipped
		// because the interval is 0.
		this.setInterval(0);
		this.setOnlyOnMinuteChange(false);
		// Returns true whatever the base parse reports.
		return true;
	}

	@Override
	public String resolve(String name) {
		Log.d(this.toString(), "label=" + name);
		// DisplayName, Path and Icon are matched ignoring case and give "" when unset; any other
		// label goes to the property map.
		if (matches(name, "DisplayName")) {
			Log.d(this.toString(), "DisplayName=" + this.displayName);
			return this.displayName == null ? "" : this.displayName;
		} else if (matches(name, "Path")) {
			return this.path == null ? "" : this.path;
		} else if (matches(name, "Icon")) {
			return this.icon == null ? "" : this.icon;
		}
		return super.resolve(name);
	}

	@Override
	public boolean handleAction(Object sender, String eventName) {
		Log.d(this.toString(), "action=" + eventName);
		if (matches(eventName, "!OpenFile") || matches(eventName, "!open")) {
			this.launchShortCut();
		} else if (matches(eventName, "!SetShortCut") || matches(eventName, "!ShowSetting")) {
			Intent intent = new Intent(this.getParent().getContext(), ShortcutCoreActivity.class);
			// The activity gets the core's name and widget id as extras, and NEW_TASK with
			// CLEAR_TASK starts it in a fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("core", getName());
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.getParent().getWidgetId());
			this.startActivitySafely(intent, null);
		} else if (matches(eventName, "!ChangePath")) {
		} else if (matches(eventName, "!ChangeIcon")) {
		}
		// The result is always the base value, false, even when an action ran.
		return super.handleAction(sender, eventName);
	}

	@Override
	protected void saveState() {
		super.saveState();
		this.putStringProperty("path", this.path);
		this.putStringProperty("displayName", this.displayName);
		this.putStringProperty("icon", this.icon);
		this.putStringProperty("fileName", this.fileName);
	}

	public void launchShortCut() {
		// With no target set, the settings screen opens instead.
		if (this.path == null || this.path.length() == 0) {
			this.handleAction(this, "!ShowSetting");
			return;
		}
		// The path is parsed once and the intent is kept for later launches.
		if(this.intent == null){
			Intent i;
			try {
				i = Intent.parseUri(this.path, 0);
				this.intent = i;
			} catch (URISyntaxException e) {
				// A malformed path is dropped, so the recursive call takes the empty-path branch
				// and opens the settings screen.
				this.path = null;
				this.intent = null;
				this.launchShortCut();
				return;
			}
		}
		this.startActivitySafely(this.intent, null);
	}

	public void setShortCutTarget(String packageName, String className) {
		if (packageName != null && className != null) {
			Intent newIntent = createShortcutIntent(packageName, className);
			this.intent = newIntent;
			// The intent is kept as a URI string that launchShortCut can turn back into an intent
			// with Intent.parseUri.
			this.path = newIntent.toUri(0);
			this.persist();
		}
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void onLoadState() {
		super.onLoadState();
		// Stored values win; the current fields serve only as defaults.
		this.displayName = this.getStringProperty("displayName", this.displayName);
		this.path = this.getStringProperty("path", this.path);
		this.icon = this.getStringProperty("icon", this.icon);
		this.fileName = this.getStringProperty("fileName", this.fileName);
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getTagName() {
		return "shortCutCore";
	}

}
