package com.veldavel.xwidget_pro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets no layout of its own. It only flags the library to update.
 */
public class SplashActivity extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XWLib.updateNeeded = true;
    }
}
