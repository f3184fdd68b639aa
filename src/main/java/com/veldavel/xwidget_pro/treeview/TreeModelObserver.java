package com.veldavel.xwidget_pro.treeview;

import android.database.DataSetObserver;

/**
 * Redraws the list whenever the tree model changes.
 */
class TreeModelObserver extends DataSetObserver {
  final BaseTreeAdapter adapter;

  TreeModelObserver(BaseTreeAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onChanged() {
    adapter.notifyDataSetChanged();
  }
}
