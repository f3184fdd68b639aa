/*
 * Click handler that shows the activity's search field and focuses it when it is GONE. Any other
 * visibility, including INVISIBLE, hides it.
 */
package com.veldavel.xwidget_pro.app;

import android.view.View;

class ToggleVisibilityListener implements View.OnClickListener {
    private final XWMainActivity activity;
    /**
     * Construct an instance
     * @param activity main activity
     */
    ToggleVisibilityListener(XWMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.searchEdit.getVisibility() == View.GONE) {
            activity.searchEdit.setVisibility(View.VISIBLE);
            activity.searchEdit.requestFocus();
        } else {
            activity.searchEdit.setVisibility(View.GONE);
        }
    }
}
