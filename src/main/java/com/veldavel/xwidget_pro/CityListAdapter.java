/*
 * List adapter that shows each SearchEntry as a weather_city_list_item row with the city name and
 * " - country". It reuses recycled rows through a CityListHolder stored in the view's tag.
 * setItems must run before the adapter is attached, because it also obtains the LayoutInflater and
 * getCount reads items directly.
 */
package com.veldavel.xwidget_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {
    final XWeatherChangeLocationActivity activity;
    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;

    public CityListAdapter(XWeatherChangeLocationActivity activity, Context context) {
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
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CityListHolder holder;
        // A new row is inflated and its two TextViews cached in a holder tag; a recycled row
        // reuses the holder and skips findViewById.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.weather_city_list_item, null);
            holder = new CityListHolder(this);
            holder.cityText = (TextView)convertView.findViewById(R.id.txtCity);
            holder.countryText = (TextView)convertView.findViewById(R.id.txtCountry);
            convertView.setTag(holder);
        } else {
            holder = (CityListHolder)convertView.getTag();
        }

        SearchEntry entry = (SearchEntry)this.items.get(position);
        if (entry != null) {
            holder.cityText.setText(entry.getName());
            // The country is shown with a leading " - ", e.g. country "Spain" displays " - Spain"
            // after the city text.
            holder.countryText.setText(" - " + entry.getCountry());
        }

        return convertView;
    }
}
