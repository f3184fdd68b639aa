/*
 * Serves as the app-widget provider that every XWidgetMain subclass inherits. Update broadcasts,
 * including the custom XWAction, pass through onReceive into onUpdate, which starts XWidgetService
 * and loads, creates or restarts each configured widget through the WidgetManager singleton. A
 * resize writes the new pixel bounds into the widget and its preferences. A deletion removes the
 * widget from the manager along with its preference file.
 */
package com.veldavel.xwidget_pro.appwidget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.XWidgetService;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.util.PageMath;
import com.veldavel.xwidget_pro.util.StyleUtils;

import java.io.File;

/**
 * @brief class manages behaviour of all XWidgets. 
 */
public class XWidgetMain1x1 extends AppWidgetProvider {
	/**
	 * Copied from the intent extra in onReceive, and cleared in onUpdate once a widget it applies
	 * to has been created.
	 */
	public boolean onlyCreateDefWidget = false;
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		// Option sizes arrive in dp, and converting them to pixels lets them be compared with the
		// widget's stored bounds.
		int minWidth = StyleUtils.dpToPx(newOptions
				.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
		int minHeight = StyleUtils.dpToPx(newOptions
				.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
		AbstractWidget w = WidgetManager.getInstance().getWidget(appWidgetId);
		if (w != null) {
			w.getBoundWidth();
			w.getBoundHeight();
			// Nothing is persisted or resized unless a bound has actually changed.
			if (w.getBoundWidth() != minWidth || w.getBoundHeight() != minHeight) {
				w.setBoundWidth(minWidth);
				w.setBoundHeight(minHeight);
				w.writeInt("boundWidth", minWidth);
				w.writeInt("boundHeight", minHeight);
				// Hotspots are flagged as initialized, both in memory and in storage, before
				// onResize runs.
				w.setHotspotsInited(true);
                w.writeBoolean("isHotspotsInited", true);
				w.onResize(minWidth, minHeight);

			}
		}
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.i("XWidgetMain1x1", "...onDeleted");
		super.onDeleted(context, appWidgetIds);
		for(int i = 0; i < appWidgetIds.length; i++){
			WidgetManager.bindInstance(context.getApplicationContext()).removeWidget(appWidgetIds[i]); 

			// Per-widget settings live in shared_prefs/widget<id>.xml, so id 42 maps to
			// widget42.xml; removing that file discards the widget's saved state.
			File prefFile = new File(context.getApplicationContext().getFilesDir().getParentFile().getPath() + "/shared_prefs", "widget" + appWidgetIds[i] + ".xml");
			 if (prefFile.exists()) {
				 prefFile.delete();
			 }
			 System.gc();
		}
		// When no widgets are left, XWidgetService is sent a start intent.
		if(!WidgetManager.bindInstance(context.getApplicationContext()).hasWidgets()){
			context.getApplicationContext().startService(new Intent(context.getApplicationContext(), XWidgetService.class));
		}
	}

	@Override
	public void onDisabled(Context context) {
		Log.i("XWidgetMain1x1", "...onDisabled");
		super.onDisabled(context);
		System.gc();
		// The process is ended only when the manager lists no widgets at all.
		if(WidgetManager.bindInstance(context.getApplicationContext()).getAllWidgets().size() == 0){
			XWLib.stopWidgetService();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i("XWidgetMain1x1", "...onEnabled");
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (context == null) {
			return;
		}
		
		// Actions are compared without regard to case, and any other broadcast takes the default
		// provider path.
		if ("com.veldavel.xwidget_pro.XWAction".equalsIgnoreCase(intent.getAction())||
				AppWidgetManager.ACTION_APPWIDGET_UPDATE.equalsIgnoreCase(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			// A missing extra yields 0, so any id not above 0 updates every instance of the
			// runtime provider class instead.
			if(appWidgetId > 0){
				int[] appWidgetIds = new int[]{appWidgetId};
				onlyCreateDefWidget = intent.getBooleanExtra("onlyCreateDefWidget", false);
				onUpdate(context, appWidgetManager, appWidgetIds);
			}
			else{
				ComponentName thisAppWidget = new ComponentName(
						context.getPackageName(), getClass().getName());
				int[] appWidgetIds = appWidgetManager
						.getAppWidgetIds(thisAppWidget);
				if (appWidgetIds.length > 0) {
					onUpdate(context, appWidgetManager, appWidgetIds);
				}
			} 
			return;
		}

		super.onReceive(context, intent);
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.i("test3", getClass().getName() + " onUpdate ");
		context.startService(new Intent(context.getApplicationContext(), XWidgetService.class));
		// Without mounted external storage, the service is still started but no widget is touched.
		if (!XWLib.isSdCardMounted()) {
			return;
		}
		XWLib.dataLoaded = true;
		final int count = appWidgetIds.length;

		for (int i = 0; i < count; i++) {
			int widgetId = appWidgetIds[i];
			AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
			PageMath.calcPageCount(info.minHeight, 4.0F);
			PageMath.calcPageCount(info.minWidth, 4.0F);
			// Ids that lack a saved folderName are skipped as unconfigured.
			if (widgetId > 0
					&& XWLib.getStringPreference("widget" + widgetId, context
							.getApplicationContext(), "folderName", null) != null) {
				AbstractWidget widget = WidgetManager.getInstance().getWidget(
						widgetId);
				if (widget == null) {
					// A widget the manager doesn't know is loaded, or created deferred when the
					// flag is set; a known one is restarted with onStart.
					widget = !onlyCreateDefWidget? WidgetManager
							.getInstance().loadWidget(widgetId, getClass().getName())
							: WidgetManager.getInstance().createWidgetDeferred(widgetId,getClass().getName());
					onlyCreateDefWidget = false;
				}
				else{
					widget.onStart();
				}
					

				if (widget == null) {
					// A null widget skips only this id, so later ids in the array are still
					// processed.
					continue;
				}
				

			}
		}

	}

}
