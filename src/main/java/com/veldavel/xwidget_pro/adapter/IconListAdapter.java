/*
 * Lists installed launcher apps with their icon and label. loadItems starts an AppLoader thread,
 * and the list stays empty until the loader's result replaces items on the main thread. Each call
 * starts a new loader.
 */
package com.veldavel.xwidget_pro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;

import java.util.ArrayList;
import java.util.List;

public class IconListAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;

	/**
	 * Holds AppInfo entries; ApplyAppsRunnable replaces it on the main thread.
	 */
	List items;

	public IconListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		items = (List) new ArrayList();
	}

	public AppInfo getItemAt(int index) {
		// Indexes below 0 or above getCount()-1 give null rather than throwing.
		if (index < 0) {
			return null;
		}

		if (index > (getCount() - 1)) {
			return null;
		}

		return (AppInfo) items.get(index);
	}

	@SuppressLint("NewApi")
	public void loadItems() {
		new AppLoader(this).start();
	}

	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public int getCount() {

		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.editor_icon_text_layout,
					null);
		}

		AppInfo info = getItemAt(position);

		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView text = (TextView) convertView.findViewById(R.id.text);

		// A recycled row gets its image and text overwritten each time.
		image.setImageDrawable(info.icon);
		text.setText(info.label);

		return convertView;
	}
}
