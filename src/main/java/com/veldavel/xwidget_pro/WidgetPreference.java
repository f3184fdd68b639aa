/*
 * Edits the settings of one widget, chosen by the app-widget id in the intent and stored in a
 * SharedPreferences file named for that widget. A change to a key posts a delayed refresh,
 * refresh-and-notify or reload task, and an onClick value equal to the trigger string is run once
 * and rewritten. On back or on stop the widget reloads its settings and the activity finishes, and
 * finishOnStop keeps this from happening twice.
 */
package com.veldavel.xwidget_pro;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;

public class WidgetPreference extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	AbstractWidget widgetInfo = null;
	/**
	 * The back key clears this after it has already saved and finished, so onStop skips a second
	 * saveAndFinish.
	 */
	private boolean finishOnStop = true;

	public void saveAndFinish(){
		if (widgetInfo!=null) widgetInfo.loadSettings();
		finish();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		XWLib.updateNeeded = true;
		int id = getIntent().getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (id==AppWidgetManager.INVALID_APPWIDGET_ID) {
        	// super.onCreate also runs on each early-exit path, because an activity must call it
        	// before onCreate returns.
        	super.onCreate(savedInstanceState);
        	this.finish();
        	return;
        }
		
		WidgetManager wmHandler = WidgetManager.bindInstance(this.getApplicationContext());
		widgetInfo = wmHandler.getWidget(id);
		if (widgetInfo==null) {
			super.onCreate(savedInstanceState);
			this.finish();
			return;
		}
		
		super.onCreate(savedInstanceState);
		
		PreferenceManager pm = getPreferenceManager();
		// Each widget gets its own file, so id 42 reads and writes "widget42"; mode 0 keeps the
		// file private to the app.
		pm.setSharedPreferencesName("widget" + widgetInfo.getWidgetId());
		pm.setSharedPreferencesMode(0);
		addPreferencesFromResource(R.xml.widgetpreference);
		// Registered here and removed in onDestroy, so changes made on this screen reach
		// onSharedPreferenceChanged.
		pm.getSharedPreferences().registerOnSharedPreferenceChangeListener( this );

		/*
         * customize the "about" preference
		 */		
		Preference pref = this.findPreference("about");
		
		String c = ( widgetInfo!=null ) ? widgetInfo.getAuthorName().trim() : "";
		String s = ( widgetInfo!=null ) ? widgetInfo.getPortAuthorName().trim() : "";
		
		if (c==null || c.equals("")) c  = "unknown";
		
		pref.setTitle(widgetInfo.getName());
		// With author "A" and no port author the summary is "  by A\n  desc"; with port author "B"
		// it becomes "  by A (port by B)\n  desc".
		pref.setSummary( s==null || s.equals("") ? "  by " + c + "\n" + "  " + widgetInfo.getDescription() : "  by " + c + " (port by "+ s +")\n" + "  "+ widgetInfo.getDescription());
		// A tap on the row opens the widget's about screen.
		Intent about = new Intent(this, WidgetAboutActivity.class);
		about.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		pref.setIntent(about);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			this.finishOnStop = false;
			saveAndFinish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		Handler mHandler = null;
		Runnable mTask = null;
		
		// Keys are compared ignoring case; scale and rotate changes wait 500 ms before the refresh
		// task runs.
		if ("scale".equalsIgnoreCase(key) || "rotate".equalsIgnoreCase(key)) {
			mHandler = new Handler();
			mTask = new WidgetPreferenceRefreshTask(this);
			mHandler.postDelayed(mTask, 500L);
		} else if ("usesLocalLang".equalsIgnoreCase(key)){
			mHandler = new Handler();
			mTask = new WidgetPreferenceRefreshAndNotifyTask(this);
			mHandler.postDelayed(mTask, 500L);
		} else if ("onClick".equalsIgnoreCase(key) ){
			// when the onClick value is "!open=@", run it once and reset the stored value to "!openMenu"
			widgetInfo.loadSettings();
			if ( "!open=@".equalsIgnoreCase(widgetInfo.getOnClick()) ) {
				widgetInfo.runOnClick();
				widgetInfo.setOnClick("!openMenu");
				// The commit fires this listener again for the same key, and the stored value then
				// no longer equals the trigger string.
				prefs.edit().putString(key, widgetInfo.getOnClick()).commit();
			}
		}else {
			// Every other key schedules a reload after 100 ms.
			Handler handler = new Handler();
			handler.postDelayed(new WidgetPreferenceReloadTask(this), 100L);
		}
	}

	@Override
	protected void onStop() {
		
		if (this.finishOnStop) saveAndFinish();
		super.onStop();
	}

}
