/*
 * Click listener for an XWAboutActivity. A click calls the activity's closeActivity method rather
 * than finish directly.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class XWAboutActionListener implements View.OnClickListener {

    final XWAboutActivity activity;

    XWAboutActionListener(XWAboutActivity _abtActivity) {
        this.activity = _abtActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.closeActivity();
    }
}
