/*
 * Holds the six views of one forecast row; the rain view's tag also keeps its original text
 * colors.
 */
package com.veldavel.xwidget_pro;

import android.widget.ImageView;
import android.widget.TextView;

class ForecastHolder {
    TextView date;
    ImageView icon;
    TextView rain;
    TextView temp;
    TextView week;
    TextView weather;
    final ForecastAdapter adapter;

    ForecastHolder(ForecastAdapter adapter) {
        this.adapter = adapter;
    }
}
