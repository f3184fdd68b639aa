package com.veldavel.xwidget_pro.editor.schema;

import android.view.LayoutInflater;
import android.view.View;

import com.veldavel.xwidget_pro.util.StyleUtils;

import java.util.Locale;

/**
 * What attribute groups and attributes share: a name, a title, and the language and visibility
 * that decide whether the schema keeps them. Subclasses build their row view.
 */
public abstract class BaseAttributeItem {
	private final String name;
	private final String title;
	private String lang;
	private boolean visible = true;

	public BaseAttributeItem(String name, String title) {
		this.name = name;
		this.title = title;
	}

	/** The property key of an attribute, the name of a group. */
	public String getKey() {
		return name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The label, looked up as a string resource of that name when there is one; the name when
	 * there is no label.
	 */
	public String getTitle() {
		if (title == null)
			return name;
		return StyleUtils.resolveString(title);
	}

	/**
	 * The name of the label array of a list attribute; null, as the schema names none, so the
	 * array is found from the key.
	 */
	public String getListName() {
		return null;
	}

	/** The language the entry is for ("zh", "en_US"); null for all. */
	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Kept by the schema when visible and meant for every language or for the device's.
	 */
	public boolean isValid() {
		if (!visible)
			return false;
		if (lang == null || lang.length() == 0)
			return true;
		Locale locale = Locale.getDefault();
		return lang.equalsIgnoreCase(locale.getLanguage()) || lang.equalsIgnoreCase(locale.toString());
	}

	public View getView(View convertView, LayoutInflater inflater) {
		return createView(convertView, inflater);
	}

	protected abstract View createView(View convertView, LayoutInflater inflater);

	/** Returns true when the click was handled. */
	public boolean handleClick(View view) {
		return false;
	}

	/** Drops what the entry holds once the schema is reset. */
	public void release() {
	}
}
