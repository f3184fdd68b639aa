/*
 * Click listener bound to a single WidgetAboutActivity. Any click on its view ends that activity
 * by calling finish, closing the about window.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

/**
 * 关闭活动窗口监听器
 *
 */
class WidgetAboutDismissListener implements View.OnClickListener {

    final WidgetAboutActivity activity;

    WidgetAboutDismissListener(WidgetAboutActivity _abtActivity) {
        this.activity = _abtActivity;
    }

    /**
     * 点击后关闭活动窗口
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        this.activity.finish();
    }

}
