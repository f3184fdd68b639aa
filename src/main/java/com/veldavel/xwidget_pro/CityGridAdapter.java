/*
 * Grid adapter that shows the name of each CityItem in a weather_city_grid_item cell. It reuses
 * recycled cells through a CityGridHolder stored in the view's tag. setItems must run before the
 * adapter is attached, because it also obtains the LayoutInflater and getCount reads items
 * directly.
 */
package com.veldavel.xwidget_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class CityGridAdapter extends BaseAdapter {
    final XWeatherChangeLocationActivity activity;
    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;

    public CityGridAdapter(XWeatherChangeLocationActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public ArrayList getItems() {
        return this.items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so an id is only meaningful for the current list.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CityGridHolder holder;
        // A new cell is inflated and its label cached in a holder tag; a recycled cell reuses the
        // holder and skips findViewById.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.weather_city_grid_item, null);
            holder = new CityGridHolder(this);
            holder.label = (TextView)convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (CityGridHolder)convertView.getTag();
        }

        CityItem item = (CityItem)this.items.get(position);
        if (item != null) {
            holder.label.setText(item.getName());
            // Only the Chinese locale raises the label to 18sp; other locales keep the layout's
            // size.
            if ("zh".equals(Locale.getDefault().getLanguage())) {
                holder.label.setTextSize(18.0F);
            }
        }

        return convertView;
    }
}
