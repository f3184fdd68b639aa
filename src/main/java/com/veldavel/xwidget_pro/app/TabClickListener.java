/*
 * Item click handler that ignores the clicked view and id and asks the activity to show the item
 * menu for the clicked position.
 */
package com.veldavel.xwidget_pro.app;

import android.view.View;
import android.widget.AdapterView;

class TabClickListener implements AdapterView.OnItemClickListener {
    private final XWMainActivity activity;
    /**
     * Construct an instance
     * @param activity main activity
     */
    TabClickListener(XWMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showItemMenu(position);
    }
}
