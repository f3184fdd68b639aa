/*
 * Base for the weather screens. onCreate reads the "core" and "appWidgetId" extras, finds the
 * widget config through WidgetManager and looks up the named core in it. Subclasses and listeners
 * reach these through getCore and getWidgetConfig. The screen finishes itself in onStop unless
 * finishOnStop has been cleared.
 */
package com.veldavel.xwidget_pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.core.BaseCore;

public class BaseWeatherActivity extends SplashActivity {
    public String coreName = "";
    public int appWidgetId = 0;
    public BaseCore core;
    public AbstractWidget widgetConfig;
    protected WidgetManager manager;
    /**
     * Cleared before opening a child activity (as ForecastItemClickListener does), so leaving for
     * that screen does not finish this one.
     */
    public boolean finishOnStop = true;

    public BaseCore getCore() {
        return core;
    }

    public AbstractWidget getWidgetConfig() {
        return widgetConfig;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.coreName = intent.getStringExtra("core");
        this.manager = WidgetManager.bindInstance(getApplicationContext());
        this.appWidgetId = intent.getIntExtra("appWidgetId", 0);
        // A missing extra gives id 0. When no widget is found, core stays null and getCore returns
        // null, which the callers check.
        this.widgetConfig = this.manager.getWidget(this.appWidgetId);
        if (this.widgetConfig != null) {
            this.core = this.widgetConfig.findCoreByName(this.coreName);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Cleared before finish() so that the onStop that follows does not call finish a
            // second time.
            finishOnStop = false;
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onStop() {
        super.onStop();
        if (finishOnStop) {
            this.finish();
        }

    }
}
