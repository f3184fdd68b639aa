/*
 * After the local list refreshes, schedules a counter update 500 ms later. When the list is empty,
 * it hides the empty view's spinner and shows the empty-list message.
 */
package com.veldavel.xwidget_pro.app;

import android.util.Log;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;

class LocalRefreshRunnable implements Runnable {
    final XWMainActivity activity;

    LocalRefreshRunnable(XWMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d("XWMainActivity", "Local refreshed:count=" + this.activity.localAdapter.getCount());
        XWLib.mainHandler.postDelayed(new ReloadRunnable(this), 500L);
        if(this.activity.localAdapter.getCount() == 0) {
            // 8 is View.GONE.
            this.activity.localGrid.getEmptyView().findViewById(R.id.progress).setVisibility(8);
            TextView textView = (TextView)this.activity.localGrid.getEmptyView().findViewById(R.id.text);
            textView.setText(R.string.local_widget_empty);
        }

    }
}
