/*
 * Saves the crash-report switch as its inverse: checking it writes false to "crashreporter",
 * unchecking it writes true.
 */
package com.veldavel.xwidget_pro;

import android.widget.CompoundButton;

import com.veldavel.xwidget_pro.util.PrefsHelper;

class CrashReportToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CrashReportActivity activity;

    CrashReportToggleListener(CrashReportActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        PrefsHelper.putBoolean(this.activity, "crashreporter", !isChecked);
    }
}
