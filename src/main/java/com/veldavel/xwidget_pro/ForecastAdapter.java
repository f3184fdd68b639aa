/*
 * Forecast list adapter that renders each ForecastItem as a row with a weekday or "today" label,
 * month/day, temperature, weather text, rain chance and an icon loaded from assets. Rows are
 * recycled through a ForecastHolder tag. setItems must run before the adapter is attached, because
 * it sets both items and the inflater.
 */
package com.veldavel.xwidget_pro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ForecastAdapter extends BaseAdapter {
    final XWeatherMainActivity activity;
    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;

    public ForecastAdapter(XWeatherMainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void setItems(ArrayList items) {
        this.items = items;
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
        ForecastHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.forcast_list_item, null);
            holder = new ForecastHolder(this);
            holder.week = (TextView)convertView.findViewById(R.id.week);
            holder.date = (TextView)convertView.findViewById(R.id.date);
            holder.temp = (TextView)convertView.findViewById(R.id.temp);
            holder.weather = (TextView)convertView.findViewById(R.id.weather);
            holder.rain = (TextView)convertView.findViewById(R.id.rain);
            // Keeps the rain text's original colors in its tag so they can be restored after a
            // zero-chance row dimmed them.
            holder.rain.setTag(holder.rain.getTextColors());
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ForecastHolder)convertView.getTag();
        }

        ForecastItem item = (ForecastItem)this.items.get(position);
        if (item != null) {
            Time time = new Time();
            new Time();
            time.set(System.currentTimeMillis());
            String today = time.format("%D");
            // The item time is in seconds; multiplying by 1000 gives milliseconds for Time.set.
            time.set(item.getTime() * 1000L);
            // "%D" formats month/day/year, so "today" appears when the item falls on the current
            // calendar date; otherwise "%a" gives the abbreviated weekday name.
            if (today.equals(time.format("%D"))) {
                holder.week.setText(this.activity.getString(R.string.today));
            } else {
                holder.week.setText(time.format("%a"));
            }

            // Time.month is zero-based, so 5 March (month 2, monthDay 5) prints "3/5".
            holder.date.setText(time.month + 1 + "/" + time.monthDay);
            holder.temp.setText(item.getTemperature());
            holder.weather.setText(item.getWeatherText());
            holder.rain.setText(item.getRainChance() + "%");
            // Only the exact string "0" dims the rain icon (alpha 50 of 255) and text. Every other
            // value restores full alpha and the saved colors, which recycled rows need.
            if ("0".equals(item.getRainChance())) {
                ((ImageView)convertView.findViewById(R.id.rain_icon)).setAlpha(50);
                ((TextView)convertView.findViewById(R.id.rain)).setTextColor(587202559);
            } else {
                ((ImageView)convertView.findViewById(R.id.rain_icon)).setAlpha(255);
                ((TextView)convertView.findViewById(R.id.rain)).setTextColor((ColorStateList)holder.rain.getTag());
            }

            ImageView icon = holder.icon;
            XWeatherMainActivity mainActivity = this.activity;
            // The icon path is built from the item's icon name: name N loads "weather_icons/N.png"
            // from the assets.
            icon.setImageBitmap(mainActivity.loadAssetBitmap(mainActivity.getApplicationContext(), "weather_icons/" + item.getIconName() + ".png"));
        }

        return convertView;
    }
}
