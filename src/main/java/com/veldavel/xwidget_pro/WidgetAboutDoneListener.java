/*
 * Click listener storing one WidgetAboutActivity. A click on the attached view calls finish on
 * that activity, so the about screen closes at once.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

/**
 * 关闭当前活动事件侦听器
 *
 */
class WidgetAboutDoneListener implements View.OnClickListener {
    final WidgetAboutActivity activity;

    WidgetAboutDoneListener(WidgetAboutActivity _abtActivity) {
        this.activity = _abtActivity;
    }

    /**
     * 点击后活动直接关闭
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
