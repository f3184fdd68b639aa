package com.veldavel.xwidget_pro.treeview;

import android.view.View;

import com.veldavel.xwidget_pro.R;

/**
 * A tap on a row's icon opens the item's children, or closes them when they are shown.
 */
class TreeIconClickListener implements View.OnClickListener {
  final BaseTreeAdapter adapter;

  TreeIconClickListener(BaseTreeAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    Object item = v.getTag(R.id.key_node_info);
    TreeNode node = adapter.getTreeModel().getNode(item);
    if (node == null || !node.hasChildren())
      return;
    if (node.isVisible())
      adapter.getTreeModel().collapseItem(item);
    else
      adapter.getTreeModel().expandItem(item);
  }
}
