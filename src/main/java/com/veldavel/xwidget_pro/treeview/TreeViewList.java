package com.veldavel.xwidget_pro.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * The tree list: a drag and drop list whose item clicks go to its tree adapter.
 */
public class TreeViewList extends TreeViewList2 {
  /**
   * The tree adapter set last; ItemClickListener hands it each click.
   */
  BaseTreeAdapter itemClickHandler;

  public TreeViewList(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setOnItemClickListener(new ItemClickListener(this));
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    if (adapter instanceof BaseTreeAdapter) {
      itemClickHandler = (BaseTreeAdapter) adapter;
    }
    super.setAdapter(adapter);
  }

  /**
   * Scrolls the item at position to offset pixels below the top.
   */
  public void scrollToItem(int position, int offset) {
    scrollToPositionFromTop(position, offset);
  }
}
