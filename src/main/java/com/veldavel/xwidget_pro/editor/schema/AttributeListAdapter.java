/*
 * Feeds an ExpandableListView with the attribute groups and items of one selected XML element.
 * setTarget asks SchemaRegistry for that element's group list and refreshes the list. Each group
 * draws its own header and each item its own row. Drawing a row registers the adapter as that
 * item's change listener, so any edit comes back through onAttributeChanged and redraws the list.
 * Until a target is set, or when the registry has no groups for it, the list is null and zero
 * groups are reported.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.util.List;

public class AttributeListAdapter extends BaseExpandableListAdapter implements
		AttributeChangeListener {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds AttributeGroup objects and is replaced as a whole by setTarget.
	 */
	private List groups;

	public AttributeListAdapter(Context context) {
		this(context, null);
	}

	public AttributeListAdapter(Context context, WidgetElement base) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns null when no list is loaded; indexes are not checked here, so they must come from
	 * the counts reported below.
	 */
	public AttributeItem getAttribute(int groupPosition, int childPosition) {
		if (groups == null)
			return null;
		return ((AttributeGroup) groups.get(groupPosition))
				.getAttribute(childPosition);
	}

	public AttributeGroup getAttributeGroup(int groupPosition) {
		return groups == null ? null : (AttributeGroup) groups.get(groupPosition);
	}

	public void setTarget(XmlElement object) {
		groups = SchemaRegistry.getGroupsFor(object);
		notifyDataSetChanged();
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// A disabled row leaves the click unhandled; otherwise the item decides whether it handled
		// the click.
		if (!v.isEnabled())
			return false;

		AttributeItem item = getAttribute(groupPosition,
				childPosition);
		return item.handleClick(v);
	}

	@Override
	public boolean onAttributeChanged(AttributeItem item, String oldValue) {
		notifyDataSetChanged();
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getAttribute(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Puts the group in the high 32 bits and the child in the low bits: group 2, child 5 gives
		// 8589934597.
		return ((long) groupPosition << 32) + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AttributeItem item = getAttribute(groupPosition, childPosition);
		item.setChangeListener(this);
		// Passing null instead of convertView inflates a fresh row on each call.
		return item.getView(null, inflater);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups == null ? 0 : ((AttributeGroup)groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getAttributeGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		AttributeGroup group = getAttributeGroup(groupPosition);
		return group.getView(convertView, inflater);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return getAttribute(groupPosition, childPosition).isEnabled();
	}

}
