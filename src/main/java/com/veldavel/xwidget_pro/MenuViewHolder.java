/*
 * Holds the caption TextView of a menu row, which MenuAdapter.getView sets.
 */
package com.veldavel.xwidget_pro;

import android.widget.TextView;

class MenuViewHolder {
	TextView label;
	final MenuAdapter adapter;
	
	MenuViewHolder(final MenuAdapter adapter) {
		this.adapter = adapter;
	}
}
