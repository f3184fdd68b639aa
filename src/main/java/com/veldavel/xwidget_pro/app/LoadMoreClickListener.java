/*
 * Click handler for a load-more control that shows the activity's progress footer, the same call
 * the endless scroll listener makes at the list end.
 */
package com.veldavel.xwidget_pro.app;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
    private final XWMainActivity activity;
    /**
     * Construct an instance
     * @param activity main activity
     */
    LoadMoreClickListener(XWMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showProgressFooter();
    }
}
