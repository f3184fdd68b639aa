package com.veldavel.xwidget_pro.treeview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldavel.xwidget_pro.R;

import java.util.List;

/**
 * A list adapter over a tree model: row i shows the model's i-th visible item. Subclasses build the
 * row views and take the clicks and drags.
 */
public abstract class BaseTreeAdapter extends BaseAdapter implements DragDropListAdapter {
  private final Activity activity;
  private final TreeAdapter treeModel;

  /**
   * Set on the rows' icons; toggles the item's children.
   */
  protected View.OnClickListener iconClickListener = new TreeIconClickListener(this);

  /**
   * numberOfLevels is the deepest level the caller expects; the rows need no limit.
   */
  public BaseTreeAdapter(Activity activity, TreeAdapter treeModel, int numberOfLevels) {
    this.activity = activity;
    this.treeModel = treeModel;
    treeModel.registerObserver(new TreeModelObserver(this));
  }

  public Activity getActivity() {
    return activity;
  }

  public TreeAdapter getTreeModel() {
    return treeModel;
  }

  @Override
  public int getCount() {
    return getTreeModel().getVisibleCount();
  }

  @Override
  public Object getItem(int position) {
    List items = getTreeModel().getVisibleItems();
    if (position < 0 || position >= items.size())
      return null;
    return items.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Object item = getItem(position);
    TreeNode node = getTreeModel().getNode(item);
    View view = convertView == null ? createView(node, position) : getView(convertView, node, position);
    // ItemClickListener hands the row's tag on as the clicked item.
    view.setTag(item);
    return view;
  }

  /**
   * Rebuilds the visible rows from the model and redraws them.
   */
  public void refresh() {
    getTreeModel().notifyDataChanged();
    refreshView();
  }

  /**
   * Called after an element is added or moved: the rows are rebuilt from the model, which the
   * selection has already opened down to the element.
   */
  public void expandParents() {
    refresh();
  }

  /**
   * Empties the rows once the model has nothing to show.
   */
  public void clear() {
    refresh();
  }

  /**
   * Redraws the rows without asking the model again.
   */
  public void refreshView() {
    notifyDataSetChanged();
  }

  /** Called by TreeViewList for a click on a row. */
  public boolean handleItemClick(View view, Object item, int position) {
    return onItemClick(view, item, position);
  }

  @Override
  public int getDragHandleId() {
    return R.id.dragger;
  }

  @Override
  public Bitmap createDragBitmap(View itemView, DragItem dragItem) {
    return startDrag(itemView, dragItem);
  }

  @Override
  public void onDragMove(DragItem dragItem) {
    onDrag(dragItem);
  }

  @Override
  public void onDragEnd() {
    endDrag();
  }

  /** Builds a row view for node. */
  public abstract View createView(TreeNode node, int position);

  /** Fills root, a row view built before, for node. */
  public abstract View getView(View root, TreeNode node, int position);

  /** Rows above the first item. */
  public abstract int getHeaderCount();

  /** Returns true when the list should scroll to the clicked item. */
  public abstract boolean onItemClick(View view, Object item, int position);

  /** Returns the drag image of the pressed row, or null for no drag. */
  public abstract Bitmap startDrag(View view, DragItem item);

  public abstract void onDrag(DragItem item);

  public abstract void endDrag();
}
