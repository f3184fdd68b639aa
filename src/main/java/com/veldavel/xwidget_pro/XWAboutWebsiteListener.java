/*
 * Click listener that opens a website through a VIEW intent and then closes the about activity.
 * The address chosen depends on the app's current language name resource.
 */
package com.veldavel.xwidget_pro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class XWAboutWebsiteListener implements View.OnClickListener {

    final XWAboutActivity activity;

    XWAboutWebsiteListener(XWAboutActivity _abtActivity) {
        this.activity = _abtActivity;
    }

    /**
     * 根据当前语言，打开对应的网站
     *
     * @param v
     *            View对象.
     */
    @Override
    public void onClick(View v) {
        Intent openweb = null;
        // The langname string resource is compared with the Simplified Chinese name. Only an exact
        // match picks the first address; every other language gets the second.
        if ("简体中文".equals(activity.getResources().getString(R.string.langname))) {
            openweb = new Intent("android.intent.action.VIEW",
                    Uri.parse("http://cn.appsite.example"));
        } else {
            openweb = new Intent("android.intent.action.VIEW",
                    Uri.parse("http://www.appsite.example"));
        }
        this.activity.startActivity(openweb);
        this.activity.closeActivity();
    }
}
