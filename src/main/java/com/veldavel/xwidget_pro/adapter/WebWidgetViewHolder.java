/*
 * Keeps the image, title, info and free-flag views of one widget row for reuse.
 */
package com.veldavel.xwidget_pro.adapter;

import android.widget.TextView;

import com.veldavel.xwidget_pro.util.WebImageView;

public final class WebWidgetViewHolder {
	public WebImageView image;
	public TextView title;
	public TextView info;
	public TextView freeFlag;
}
