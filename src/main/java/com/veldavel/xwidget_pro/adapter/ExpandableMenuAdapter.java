/*
 * Shows a widget's cores, menu items and hotspots as a three-group expandable list with one
 * highlighted child. Group and child views read the lists straight from the source widget on each
 * call, and setSource redraws on its own. setSelection stores the group/child pair and redraws:
 * the selected child gets a focused background, and its group gets a different title color.
 */
package com.veldavel.xwidget_pro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.DrawableIds2;
import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.view.ItemElement;

import java.util.List;

/**
 * Three fixed groups over the source widget: 0 cores, 1 menu items, 2 hotspots. The selection is a
 * group/child pair, and -1 means none.
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter {
	private AbstractWidget source;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Both are -1 until setSelection is called, so no row starts highlighted.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	public int getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * Returns null for an unknown group, a missing source, or a child index outside 0..size-1.
	 */
	public XmlElement getChildAt(int groupPosition, int childPosition) {
		List group = getGroupItems(groupPosition);
		if (group == null) {
			return null;
		}

		if (childPosition < 0 || childPosition >= group.size()) {
			return null;
		}

		return (XmlElement) group.get(childPosition);
	}

	/**
	 * Maps groups 0, 1 and 2 to the source's cores, menu items and hotspots; other positions and a
	 * null source give null.
	 */
	public List getGroupItems(int groupPosition) {
		if (source == null) {
			return null;
		}

		switch (groupPosition) {
		case 0:
			return source.getCores();
		case 1:
			return source.getMenuItems();
		case 2:
			return source.getHotspots();
		default:
			return null;
		}
	}

	/**
	 * The source may be null; counts are then zero and getGroupItems gives null.
	 */
	public ExpandableMenuAdapter(AbstractWidget source, Context context) {
		this.source = source;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setSource(AbstractWidget source) {
		this.source = source;
		notifyDataSetChanged();
	}

	public void setSelection(int group, int child) {
		// Skips the redraw when the pair is unchanged.
		if (this.selectedChild == child && this.selectedGroup == group) {
			return;
		}

		this.selectedChild = child;
		this.selectedGroup = group;

		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildAt(groupPosition, childPosition);
	}

	/**
	 * Constant ids of 0 go together with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		XmlElement child = getChildAt(groupPosition, childPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_icon_text_item,
					null);
		}

		View itemView = convertView;

		// Recycled rows are reused as they are, so text, icon and background are set again on each
		// call.
		TextView t = (TextView) itemView.findViewById(R.id.text);
		ImageView i = (ImageView) itemView.findViewById(R.id.icon);

		// The name comes first, and each group appends its own suffix after it.
		t.setText(child.getName());
		int iconId = 0;

		// Cores show their resolved tag name and an icon looked up by lowercase tag name. Menu items
		// are cast to ItemElement and show their translated caption.
		switch (groupPosition) {
		case 0:
			t.append("(");
			t.append(StyleUtils.resolveString(child.getTagName()));
			t.append(")");

			iconId = StyleUtils.getResourceId(DrawableIds2.class,
					child.getTagName().toLowerCase());
			break;
		case 1:
			t.append("(");
			t.append(XWLib.translateLabel(((ItemElement) child).getCaption()));
			t.append(")");

			iconId = R.drawable.menuitem;
			break;
		// Group 2 and any other position show the hotspot icon with no suffix.
		default:
			iconId = R.drawable.hotspot;
			break;
		}

		// Any id of zero or less falls back to the app icon.
		if (iconId <= 0) {
			iconId = R.drawable.icon;
		}
		i.setImageResource(iconId);

		// Only the exact selected pair gets the focused background; 0 clears it on recycled rows.
		itemView.setBackgroundResource(selectedGroup == groupPosition
				&& selectedChild == childPosition ? R.drawable.abc_list_focused_holo
				: 0);

		return itemView;
	}

	/**
	 * Mirrors getGroupItems, returning each list's size.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (source == null) {
			return 0;
		}

		switch (groupPosition) {
		case 0:
			return source.getCores().size();
		case 1:
			return source.getMenuItems().size();
		case 2:
			return source.getHotspots().size();
		default:
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItems(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Always the three fixed groups, even with no source, in which case each has a count of 0.
		return 3;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					android.R.layout.simple_expandable_list_item_1, null);
		}
		View itemView = convertView;
		TextView groupTitle = (TextView) itemView
				.findViewById(android.R.id.text1);
		int iconId = 0;
		switch (groupPosition) {
		case 0:
			iconId = R.drawable.cores;
			groupTitle.setText(R.string.cores);
			break;
		case 1:
			iconId = R.drawable.menuitems;
			groupTitle.setText(R.string.menus);
			break;
		case 2:
			// The hotspot group icon is looked up by name; a zero result falls back to the app
			// icon below.
			iconId = StyleUtils.getResourceId(DrawableIds2.class, "hotspots");
			groupTitle.setText(R.string.hotspots);
			break;
		default:
			iconId = 0;
		}

		// The selected group's title uses the expand color, and every other group uses the normal
		// text color.
		groupTitle.setTextColor(selectedGroup == groupPosition ? context
				.getResources().getColor(R.color.editor_expand_text_color)
				: context.getResources()
						.getColor(R.color.editor_text_color));

		if (iconId == 0) {
			iconId = R.drawable.icon;
		}

		Drawable icon = context.getResources().getDrawable(iconId);
		// 216 of 255 makes the icon slightly see-through.
		icon.setAlpha(216);
		int size = context.getResources().getDimensionPixelSize(
				R.dimen.tree_icon_size);
		// setCompoundDrawables draws nothing without bounds, so a square of tree_icon_size is set
		// here.
		icon.setBounds(0, 0, size, size);
		groupTitle.setCompoundDrawables(icon, null, null, null);

		return itemView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
