/*
 * Array adapter for the menu of labeled pairs that paints the row of the active entry with a light
 * blue background.
 */
package com.veldavel.xwidget_pro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veldavel.xwidget_pro.app.LabeledPair;
import com.veldavel.xwidget_pro.app.WidgetManager;

class HighlightedItemAdapter extends ArrayAdapter {
    final XWConfigActivity activity;
    /**
     * Read by position in getView, so it must line up index for index with the objects array given
     * to the superclass.
     */
    final LabeledPair[] items;
    
    HighlightedItemAdapter(final XWConfigActivity activity, final Context context, final int resource, final int textViewResourceId, final LabeledPair[] objects, final LabeledPair[] items) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
        this.items = items;
    }
    
    @Override
    public View getView(final int n, final View view, final ViewGroup viewGroup) {
        final View view2 = super.getView(n, view, viewGroup);
        // On tab 1 the pair's select(false) value is matched against the last loaded id; on any
        // other tab select(true) is matched against the selected id.
        final LabeledPair labeledPair = this.items[n];
        // Highlight the entry that is currently active for the shown menu type
        if (this.activity.tabIndex == 1 ? WidgetManager.getLastLoadId() == labeledPair.select(false)
                : WidgetManager.getSelectedId() == labeledPair.select(true)) {
            view2.setBackgroundResource(R.color.android_blue_light);
        }
        else {
            // Cleared explicitly because super.getView may return a recycled row that was
            // highlighted before.
            view2.setBackgroundResource(0);
        }
        return view2;
    }
}
