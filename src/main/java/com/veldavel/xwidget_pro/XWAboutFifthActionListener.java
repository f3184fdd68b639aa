/*
 * Click listener for an XWAboutActivity. Any click on the attached view calls that activity's
 * closeActivity method.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

class XWAboutFifthActionListener implements View.OnClickListener {

    final XWAboutActivity activity;

    XWAboutFifthActionListener(XWAboutActivity _abtActivity) {
        this.activity = _abtActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.closeActivity();
    }

}
