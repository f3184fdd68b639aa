/*
 * List adapter for the menu. It draws each MenuEntry as a caption row, or as a divider row when
 * the entry's title is -.
 */
package com.veldavel.xwidget_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    private LayoutInflater inflater;
    
    public MenuAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * Must be called before the adapter is used, because it supplies the list and also fetches the
     * inflater that getView needs.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, and the convertView passed in is not reused. For a null
        // entry, convertView is returned as it was given.
        MenuEntry item = (MenuEntry) items.get(position);
        if (item != null) {
            // A "-" title marks a divider row
            if ("-".equals(item.title)) {
                convertView = inflater.inflate(R.layout.menulist_div, null);
            } else {
                final MenuViewHolder holder = new MenuViewHolder(this);
                convertView = inflater.inflate(R.layout.menulist, null);
                holder.label = (TextView)convertView.findViewById(R.id.caption);
                holder.label.setText(item.title);
            }
        }
        return convertView;
    }

}
