/*
 * Caches one grid cell's label; CityGridAdapter keeps it as the cell view's tag.
 */
package com.veldavel.xwidget_pro;

import android.widget.TextView;

class CityGridHolder {
    TextView label;
    final CityGridAdapter adapter;

    CityGridHolder(CityGridAdapter adapter) {
        this.adapter = adapter;
    }
}
