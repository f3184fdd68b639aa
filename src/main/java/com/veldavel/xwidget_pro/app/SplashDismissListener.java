/*
 * Runs the same two steps as the click handler whenever a splash dialog is dismissed: flag the
 * pending resume check, then launch HomeLauncher.
 */
package com.veldavel.xwidget_pro.app;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.HomeLauncher;

class SplashDismissListener
        implements DialogInterface.OnDismissListener {
    final XWSplashActivity activity;

    SplashDismissListener(XWSplashActivity xwsplashactivity) {
        super();
        activity = xwsplashactivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.resumeCheckPending = true;
        new HomeLauncher(this.activity).launch();
    }
}
