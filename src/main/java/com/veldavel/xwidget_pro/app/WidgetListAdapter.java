/*
 * List adapter that highlights the row matching WidgetManager's last loaded id when tabIndex is 0,
 * and its selected id otherwise.
 */
package com.veldavel.xwidget_pro.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veldavel.xwidget_pro.R;

class WidgetListAdapter extends ArrayAdapter {
    final XWMainActivity activity;
    final LabeledPair[] items;

    /**
     * items is read by row position, so it must have an entry for every row shown.
     */
    WidgetListAdapter(XWMainActivity activity, Context context, int resource, int textViewResourceId, LabeledPair[] objects, LabeledPair[] items) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        LabeledPair item = this.items[position];
        if(this.activity.tabIndex == 0) {
            if(WidgetManager.getLastLoadId() == item.select(false)) {
                view.setBackgroundResource(R.color.android_blue_light);
            } else {
                // Recycled rows may still carry an earlier highlight, so rows that do not match
                // have their background reset to none.
                view.setBackgroundResource(0);
            }
        } else if(WidgetManager.getSelectedId() == item.select(true)) {
            view.setBackgroundResource(R.color.android_blue_light);
        } else {
            view.setBackgroundResource(0);
        }

        return view;
    }
}
