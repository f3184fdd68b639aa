/*
 * Feeds a list with rows from the shared EditorDraftStore for one key, showing the first two
 * strings of each row in a two-line item.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldavel.xwidget_pro.editor.schema.EditorDraftStore;

import java.util.List;

/**
 * This is a util class that display a list of string pairs (i.e. String[]). This is used by LabelEditDialog to show
 * all available labels.
 */
public class PairListAdapter extends BaseAdapter{
	protected String key;
	/**
	 * Subclasses such as FilteredPairListAdapter reuse this store and key, overriding getRow and
	 * getCount.
	 */
	protected EditorDraftStore dataSource = EditorDraftStore.getInstance();

	public PairListAdapter(Context context, String key){
		this.key = key;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	private Context context;
	private LayoutInflater inflater;

	public String[] getRow(int arg0) {
		return dataSource.getLabel(key, arg0);
	}

	public int getCount(){
		List<?> list = dataSource.getLabels(key);
		// A missing label list counts as empty.
		if(list == null) return 0;
		return list.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return getRow(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		
		if (arg1 == null) {
			// Recycled views are reused; new ones are inflated without a parent.
			arg1 = inflater.inflate(android.R.layout.simple_list_item_2, null);
		}
		
		TextView tv1 = (TextView) arg1.findViewById(android.R.id.text1);
		TextView tv2 = (TextView) arg1.findViewById(android.R.id.text2);
		String[] text = (String[])(getRow(arg0));
		tv1.setText(text[0]);
		// Each row needs at least two entries, or this indexing throws.
		tv2.setText(text[1]);
		
		return arg1;
	}
}
