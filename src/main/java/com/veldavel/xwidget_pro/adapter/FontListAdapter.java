/*
 * Lists a fixed set of generic font families. Each row shows the family name and a sample text in
 * that family with bold and italic runs.
 */
package com.veldavel.xwidget_pro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FontListAdapter extends BaseAdapter {
	/**
	 * Index 0 is null, shows as None, and comes back from getFamily as null.
	 */
	String[] fontFamilies = new String[] { null, "sans-serif", "serif",
			"monospace" };

	Context context;

	public FontListAdapter(Context context) {
		this.context = context;
		refresh();
	}

	public String getFamily(int index) {

		// Valid indexes are 0 to 3; others throw ArrayIndexOutOfBoundsException.
		return fontFamilies[index];
	}

	/**
	 * The list is fixed, so a refresh only redraws.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return fontFamilies == null ? 0 : fontFamilies.length;
	}

	@Override
	public Object getItem(int position) {

		return getFamily(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, null);
		}

		String item = getFamily(position);

		TextView text1 = (TextView) convertView
				.findViewById(android.R.id.text1);
		text1.setText(item == null ? "None" : item);

		TextView text2 = (TextView) convertView
				.findViewById(android.R.id.text2);

		// The sample is 24 chars long, and the spans below are end-exclusive: 7..11 covers "Bold",
		// 12..18 covers "Italic", and 19..21 and 22..24 cover the two CJK words.
		Spannable sample = new SpannableString("Normal Bold Italic 粗体 斜体");
		// The family span covers the whole sample, so every run uses the row's family.
		sample.setSpan(new TypefaceSpan(item), 0, sample.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sample.setSpan(new StyleSpan(Typeface.BOLD), 7, 11,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sample.setSpan(new StyleSpan(Typeface.ITALIC), 12, 18,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sample.setSpan(new StyleSpan(Typeface.BOLD), 19, 21,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sample.setSpan(new StyleSpan(Typeface.ITALIC), 22, 24,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text2.setText(sample);

		return convertView;
	}

}
