/*
 * Click listener for one XWAboutActivity. Any click on its view calls that activity's
 * closeActivity method to close it.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class XWAboutThirdActionListener implements View.OnClickListener {

    final XWAboutActivity activity;

    XWAboutThirdActionListener(XWAboutActivity _abtActivity) {
        this.activity = _abtActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.closeActivity();
    }
}
