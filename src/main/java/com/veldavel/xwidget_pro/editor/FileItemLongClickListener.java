/*
 * A long press toggles the fragment's delete mode. If the new mode is 3, the pressed row is also
 * selected. Returning true consumes the long press, so no ordinary click follows it.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.AdapterView;

class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
  final WidgetFilesFragment fragment;
  
  FileItemLongClickListener(WidgetFilesFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position,
      long id) {
    int mode = fragment.toggleDeleteMode();
    if (mode == 3) {
      fragment.adapter.toggleSelection(position);
    }
    return true;
  }
  
}
