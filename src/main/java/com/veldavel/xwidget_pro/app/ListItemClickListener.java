package com.veldavel.xwidget_pro.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List item click listener object
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    private final XWMainActivity activity;
    /**
     * Construct an instance
     * @param activity main activity
     */
    ListItemClickListener(XWMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes this listener is attached to a ListView; any other AdapterView would
        // throw ClassCastException.
        activity.onItemClicked((ListView) parent, view, position, id);
    }
}
