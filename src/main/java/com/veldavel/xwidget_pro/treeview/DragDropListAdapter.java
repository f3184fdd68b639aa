package com.veldavel.xwidget_pro.treeview;

import android.widget.ListAdapter;

/**
 * A list adapter whose rows can be dragged by the view with the id getDragHandleId returns
 * (0 for none); it also receives the drag and drop callbacks.
 */
public interface DragDropListAdapter extends ListAdapter, OnItemDragDropListener {
  int getDragHandleId();
}
