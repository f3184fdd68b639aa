/*
 * Click listener that asks XWConfigActivity for further list entries. Every click on the attached
 * view triggers one loadMore call, with no checks done here.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

/**
 * 列表更新点击事件侦听器
 *
 */
class XWConfigUpdateListener implements View.OnClickListener {
    final XWConfigActivity activity;

    XWConfigUpdateListener(XWConfigActivity _cfgActivity) {
        this.activity = _cfgActivity;
    }

    /**
     * 调用XWConfigActivity的loadMore方法
     *
     * @param v
     *            View对象.
     */
    @Override
    public void onClick(View v) {
        this.activity.loadMore();
    }
}
