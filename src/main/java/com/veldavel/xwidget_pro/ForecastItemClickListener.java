/*
 * Opens the detail screen for a tapped forecast day, passing the widget id, the core name and a
 * one-based dayId string; the row id 0 becomes "1". finishOnStop is cleared first so the main
 * screen survives the switch, and request code 9 identifies the result.
 */
package com.veldavel.xwidget_pro;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ForecastItemClickListener implements AdapterView.OnItemClickListener {
    final XWeatherMainActivity activity;

    ForecastItemClickListener(XWeatherMainActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(this.activity, XWeatherDataDetailActivity.class);
        intent.putExtra("appWidgetId", this.activity.appWidgetId);
        intent.putExtra("core", this.activity.coreName);
        StringBuilder dayId = new StringBuilder();
        dayId.append(id + 1L);
        intent.putExtra("dayId", dayId.toString());
        this.activity.finishOnStop = false;
        this.activity.startActivityForResult(intent, 9);
    }
}
