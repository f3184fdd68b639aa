/*
 * Background thread that builds an AppInfo list of launcher activities sorted by label. It hands
 * the list to the adapter on the main thread through ApplyAppsRunnable, because the adapter's list
 * is read by the UI.
 */
package com.veldavel.xwidget_pro.adapter;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.core.ShortCutCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AppLoader extends Thread {
	
	final IconListAdapter adapter;
	
	AppLoader(IconListAdapter adapter){
		this.adapter = adapter;
	}
	
	public void run() {
		PackageManager pm = adapter.context.getPackageManager();
		List<ResolveInfo> apps = ShortCutCore.queryLauncherActivities();
		
		List items = (List) new ArrayList();

		for (ResolveInfo i : apps) {
			int flags = i.activityInfo.applicationInfo.flags;

			AppInfo info = new AppInfo();

			// On API 15 and up, takes the first nonzero icon id from the resolve info, then the
			// activity, then the application, and loads it at 320 dpi; any failure falls back to
			// loadIcon.
			if (Build.VERSION.SDK_INT >= 15) {
				try {
					Resources res = pm.getResourcesForApplication(i.activityInfo.applicationInfo);
					int icon = i.icon;
					if(icon == 0){
						icon = i.activityInfo.icon;
					}
					if(icon == 0){
						icon = i.activityInfo.applicationInfo.icon;
					}
					
					info.icon = res.getDrawableForDensity(icon, 320);
				} catch (Exception e) {
					Log.w("InstalledAppList", e.getLocalizedMessage(), e);
					info.icon = i.loadIcon(pm);
				}
			} else {
				info.icon = i.loadIcon(pm);
			}
			
			info.label = i.activityInfo.loadLabel(pm).toString();
			info.packageName = i.activityInfo.packageName;
			info.className = i.activityInfo.name;

			items.add(info);
		}

		// Uses AppInfo.compareTo, which compares labels ignoring case.
		Collections.sort(items);

		XWLib.getInstance().mainHandler.post(new ApplyAppsRunnable(this, items));
	}
}
