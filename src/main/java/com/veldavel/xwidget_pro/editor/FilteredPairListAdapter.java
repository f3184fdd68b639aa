package com.veldavel.xwidget_pro.editor;

import android.content.Context;

import java.util.List;

/**
 * Variant of PairListAdapter that lists the events of the data source for the given key.
 */
public class FilteredPairListAdapter extends PairListAdapter{
	public FilteredPairListAdapter(Context context, String key) {
		super(context, key);
	}

	@Override
	public String[] getRow(int arg0) {
		return dataSource.getEvent(key, arg0);
	}

	public int getCount(){
		List<?> list = dataSource.getEvents(key);
		// A null event list counts as empty.
		if(list == null) return 0;
		return list.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return getRow(arg0);
	}
}
