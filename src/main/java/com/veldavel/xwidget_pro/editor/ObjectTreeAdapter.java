/*
 * Shows widget elements as rows of a tree list, each with an icon and a name label, and passes row
 * clicks and drag-and-drop on to the ObjectEditor. A click toggles the adapter's selectedObject
 * and remembers the clicked row in focusedView so its highlight can be cleared later. A drag runs
 * startDrag, then onDrag and onDrop, then endDrag. The dragged element is kept in draggedObject
 * until endDrag re-expands it and resets the drag state.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.treeview.BaseTreeAdapter;
import com.veldavel.xwidget_pro.treeview.DragItem;
import com.veldavel.xwidget_pro.treeview.TreeAdapter;
import com.veldavel.xwidget_pro.treeview.TreeNode;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.view.WidgetElement;

public class ObjectTreeAdapter extends BaseTreeAdapter {
	private WidgetElement selectedObject;

	/**
	 * Captured once when the adapter is built, whereas onItemClick asks ObjectEditor.getInstance()
	 * again on each click.
	 */
	private ObjectEditor editor = ObjectEditor.getInstance();
	WidgetElement draggedObject = null;
	View dragView;

	public ObjectTreeAdapter(Activity activity, TreeAdapter treeModel,
			int numberOfLevels) {
		super(activity, treeModel, numberOfLevels);
	}

	/**
	 * Get display text
	 */
	public static String localize(String str) {
		return StyleUtils.resolveString(str);
	}

	/**
	 * Get drawable for display icon
	 */
	public static Drawable getIconDrawable(String type) {

		return StyleUtils.resolveDrawable(type.toLowerCase());
	}

	@Override
	public Bitmap startDrag(View view, DragItem item) {
		int position = item.downPosition;
		// A row with no element gives a null bitmap, so no drag image is shown.
		draggedObject = (WidgetElement) getItem(position);
		if (draggedObject == null)
			return null;
		// Collapsing the dragged node hides its children while it moves; notifyDataSetChanged
		// redraws the rows to match.
		getTree().collapse(draggedObject);
		getTree().setExpanded(draggedObject, false);
		notifyDataSetChanged();
		Log.d("XObjectTreeAdapter", "StartDrag at " + position + ", object="
				+ draggedObject);
		// The row's drawing cache is enabled so its current rendering can serve as the drag image.
		dragView = view.findViewById(R.id.root);
		dragView.setDrawingCacheEnabled(true);
		return dragView.getDrawingCache();
	}
	

	private static final int DROP_TARGET_COLOR = 0xffeeee12;

	@Override
	public View createView(TreeNode node, int position) {
		View root = getActivity().getLayoutInflater().inflate(
				R.layout.simple_icon_text_item, null);
		return getView(root, node, position);
	}

	@Override
	public View getView(View root, TreeNode node, int position) {
		WidgetElement object = (WidgetElement) node.getValue();
		ImageView iconView = (ImageView) root.findViewById(R.id.icon);
		TextView text = (TextView) root.findViewById(R.id.text);
		root.findViewById(R.id.dragger).setVisibility(View.GONE);

		// The drop-target colour takes precedence over the selection highlight for the same row.
		if (position == dropIndex)
			root.setBackgroundColor(DROP_TARGET_COLOR);
		else
			root.setBackgroundResource(object == selectedObject ? R.drawable.abc_list_focused_holo
					: 0);
		// Recording this row lets a later click clear its highlight.
		if (object == selectedObject)
			setFocusedView(root);
		String tag = object.getTagName();
		Drawable icon = getIconDrawable(tag);
		if (icon != null)
			iconView.setImageDrawable(icon);
		iconView.setTag(R.id.key_node_info, object);
		iconView.setTag(R.id.key_position, position);
		iconView.setOnClickListener(iconClickListener);
		tag = object.getName();
		// A named element shows its name with the display name in brackets; for example, name
		// clock_1 and tag text with no localized string give "clock_1(text)". An unnamed element
		// shows only the display name.
		text.setText(tag == null ? getDisplayName(object.getTagName()) : tag
				+ "(" + getDisplayName(object.getTagName()) + ")");
		return root;
	}

	/**
	 * The drop target index, -1 when there is none
	 */
	int dropIndex = -1;

	@Override
	public int getHeaderCount() {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Casts the base model to the treeview package's adapter, which shares this class's simple
	 * name; getTreeModel returns the same object.
	 */
	public com.veldavel.xwidget_pro.treeview.ObjectTreeAdapter getTree() {
		return (com.veldavel.xwidget_pro.treeview.ObjectTreeAdapter) super
				.getTreeModel();
	}

	public String getDisplayName(String name) {
		String dis = localize(name);
		if (dis == null)
			return name;
		return dis;
	}

	private View focusedView;

	protected void setFocusedView(View view) {
		focusedView = view;
	}

	@Override
	public void onDrop(DragItem item) {
		int position = item.downPosition;
		draggedObject = (WidgetElement) getItem(position);
		if (draggedObject == null)
			return;
		// The dragged element is selected even when the drop is abandoned just below.
		editor.selectObject(draggedObject);
		if (item.lastPosition < 0)
			return;
		position = item.position;
		if (item.isOverNothing()) {
			WidgetElement parent = (WidgetElement) getItem(position);
			Log.d("XObjectTreeAdapter", "isOnDivider");
			// The insert index is the last hovered position, plus one when moving down. The parent
			// is whatever element sits at the current position.
			int idx = item.lastPosition;
			if (item.isMovingDown())
				idx++;
			editor.moveSelectedAt(parent, idx);
		} else if (item.isOverItem()) {
			Log.d("XObjectTreeAdapter", "isOnItem");
		}
	}

	@Override
	public boolean onItemClick(View view, Object pNode, int pPosition) {
		WidgetElement object = (WidgetElement) pNode;
		// Clicking the selected row again clears the selection, and the editor is then given null.
		selectedObject = selectedObject == object ? null : object;
		if (focusedView != null) {
			focusedView.setBackgroundResource(0);
			focusedView.postInvalidate();
		}
		focusedView = view;
		view.setBackgroundResource(selectedObject == null ? 0
				: R.drawable.abc_list_focused_holo);
		ObjectEditor.getInstance().selectObject(selectedObject);
		return false;
	}

	public boolean selectItem(WidgetElement object) {
		Log.d("XObjectTreeAdapter", "setSelected=" + object);
		// Reselecting the same element only refreshes and reports false. Otherwise the element's
		// direct parent is expanded so its row can be seen.
		if (selectedObject == object) {
			refreshView();
			return false;
		}
		selectedObject = object;
		expandParents(selectedObject);
		refreshView();
		return true;
	}

	public void collapseAll() {
		getTree().reload();
	}

	public void expandParents(WidgetElement object) {
		if (object == null || object.getParentElement() == null)
			return;
		getTree().expand(object.getParentElement());
	}

	@Override
	public void onDrag(DragItem item) {
		int position = item.position;
		notifyDataSetChanged();
		if (item.isOverNothing()) {
			Log.d("XObjectTreeAdapter", "isOnDivider");
		} else if (item.isOverItem()) {
			WidgetElement parent = (WidgetElement) getItem(position);
			Log.d("XObjectTreeAdapter", "isOnItem");
			Log.d("XObjectTreeAdapter", "onDrag at " + position + ", object="
					+ parent);
		}

	}

	@Override
	public void endDrag() {
		// endDrag reads draggedObject, so it relies on startDrag or onDrop having set it first.
		getTree().setExpanded(draggedObject, true);
		draggedObject = null;
		dragView = null;
		dropIndex = -1;
	}

	@Override
	public TreeAdapter getTreeModel() {
		return getTree();
	}

	public void expandAll() {
		getTree().clearCache();
	}

	public void removeItem(WidgetElement object) {
		getTree().removeItem(object);
	}

	public void revealItem(WidgetElement object) {
		getTree().removeItem(object);
	}
}
