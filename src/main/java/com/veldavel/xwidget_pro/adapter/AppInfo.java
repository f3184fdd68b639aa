/*
 * Holds one launchable activity's label, package, class name and icon, and orders entries by label
 * ignoring case, so Collections.sort gives alphabetical order.
 */
package com.veldavel.xwidget_pro.adapter;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable{
	public String label = "";
	public String packageName = "";
	public String className = null;
	public Drawable icon = null;
	
	public int compareLabel(AppInfo another){
		return this.label.compareToIgnoreCase(another.label);
	};
	
	public int compareTo(Object another) {
		return compareLabel((AppInfo) another);
	}
	
}
