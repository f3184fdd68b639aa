/*
 * Caches the city and country TextViews of one row; CityListAdapter keeps it as the row view's
 * tag.
 */
package com.veldavel.xwidget_pro;

import android.widget.TextView;

class CityListHolder {
    TextView cityText;
    TextView countryText;
    final CityListAdapter adapter;

    CityListHolder(CityListAdapter adapter) {
        this.adapter = adapter;
    }
}
