/*
 * Holds one row's icon, name and time views, along with the LocalWidgetAdapter given at
 * construction.
 */
package com.veldavel.xwidget_pro.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViews {
    public ImageView icon;
    public TextView nameView;
    public TextView timeView;
    final LocalWidgetAdapter owner;

    public ItemViews(LocalWidgetAdapter owner) {
        this.owner = owner;
    }
}
