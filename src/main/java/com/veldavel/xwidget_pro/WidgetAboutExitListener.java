/*
 * Click listener for one WidgetAboutActivity. Each click on the view it is set on calls finish on
 * that activity, which ends the about screen.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

/**
 * 结束当前活动
 *
 */
class WidgetAboutExitListener implements View.OnClickListener {

    final WidgetAboutActivity activity;

    WidgetAboutExitListener(WidgetAboutActivity _abtActivity) {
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
