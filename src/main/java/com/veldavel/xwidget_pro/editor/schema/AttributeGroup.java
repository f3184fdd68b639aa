package com.veldavel.xwidget_pro.editor.schema;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of attributes, ordered among its class's groups by order. A group that overwrites
 * takes nothing from the same-named group of the parent class.
 */
public class AttributeGroup extends BaseAttributeItem implements Comparable {
	private final List<AttributeItem> items = new ArrayList<AttributeItem>();
	private boolean overwrite;
	private int order;

	public AttributeGroup(String name, String label) {
		super(name, label);
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** The item's dependencies are looked up in this group. */
	public void addItem(AttributeItem item) {
		item.setGroup(this);
		items.add(item);
	}

	public AttributeItem getAttribute(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public AttributeItem findAttribute(String key) {
		for (AttributeItem item : items) {
			if (item.getKey().equals(key))
				return item;
		}
		return null;
	}

	/** True when the group overwrites the parent class's group of the same name. */
	public boolean isOverwrite() {
		return overwrite;
	}

	/**
	 * Puts the parent group's attributes that this group lacks before its own ones.
	 */
	public void merge(AttributeGroup parentGroup) {
		List<AttributeItem> inherited = new ArrayList<AttributeItem>();
		for (int i = 0; i < parentGroup.size(); i++) {
			AttributeItem item = parentGroup.getAttribute(i);
			if (findAttribute(item.getKey()) == null)
				inherited.add(item);
		}
		items.addAll(0, inherited);
	}

	@Override
	public void release() {
		for (AttributeItem item : items)
			item.release();
		items.clear();
	}

	@Override
	protected View createView(View view, LayoutInflater inflater) {
		if (view == null)
			view = inflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
		((TextView) view.findViewById(android.R.id.text1)).setText(getTitle());
		return view;
	}

	@Override
	public int compareTo(Object another) {
		int other = ((AttributeGroup) another).order;
		return order < other ? -1 : (order == other ? 0 : 1);
	}
}
