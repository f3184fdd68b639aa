/*
 * Switches the main pager, with smooth scrolling, when a tab header is clicked: the online tab
 * selects page 0 and the local tab page 1, while clicks on any other view are ignored.
 */
package com.veldavel.xwidget_pro.app;

import android.view.View;

class ActivityClickListener implements View.OnClickListener {
    final XWMainActivity activity;

    ActivityClickListener(XWMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(view == this.activity.onlineTab) {
            this.activity.mainPager.setCurrentItem(0, true);
        } else if(view == this.activity.localTab) {
            this.activity.mainPager.setCurrentItem(1, true);
        }

    }
}
