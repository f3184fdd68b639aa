/*
 * Runnable that schedules a counter refresh half a second later. If the local list has no items,
 * it also hides the empty view's progress spinner and shows the empty-list message.
 */
package com.veldavel.xwidget_pro;

import android.view.View;
import android.widget.TextView;

class XWConfigEmptyListTask implements Runnable {
    final XWConfigActivity activity;

    XWConfigEmptyListTask(XWConfigActivity _cfgActivity) {
        this.activity = _cfgActivity;
    }

    @Override
    public void run() {
        // The 500 ms refresh is posted on XWLib's main handler every time, whether or not the list
        // is empty.
        XWLib.mainHandler.postDelayed(new XWConfigDelayedRefreshTask(this), 500);
        // 提示信息
        if (this.activity.localAdapter.getCount() == 0) {
            this.activity.localGrid.getEmptyView().findViewById(R.id.progress)
                    .setVisibility(View.GONE);
            ((TextView) this.activity.localGrid.getEmptyView().findViewById(R.id.text)).setText(R.string.local_widget_empty);
        }
    }
}
