/*
 * Click listener tied to one WidgetAboutActivity. Any click on the view it is set on calls finish
 * on that activity, which closes the about screen.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

/**
 * 关闭窗口监听器
 *
 */
class AboutFinishClickListener implements View.OnClickListener {
    final WidgetAboutActivity activity;

    AboutFinishClickListener(WidgetAboutActivity _abtActivity) {
        this.activity = _abtActivity;
    }

    /**
     * 关闭窗口
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        this.activity.finish();
    }

}
