/*
 * Holds the icon and three text views of one file row.
 */
package com.veldavel.xwidget_pro.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FileViewHolder {
	ImageView icon;
	TextView title;
	TextView info;
	TextView extraView;
}
