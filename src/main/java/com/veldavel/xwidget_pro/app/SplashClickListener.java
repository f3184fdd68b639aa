/*
 * Handles any button of a splash dialog by flagging a pending resume check on the activity, then
 * launching HomeLauncher.
 */
package com.veldavel.xwidget_pro.app;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.HomeLauncher;

class SplashClickListener
        implements DialogInterface.OnClickListener {
    final XWSplashActivity activity;
    SplashClickListener(XWSplashActivity xwsplashactivity) {
        super();
        activity = xwsplashactivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int n) {
        // The button index n is ignored, so every button behaves the same.
        this.activity.resumeCheckPending = true;
        new HomeLauncher(this.activity).launch();
    }
}
