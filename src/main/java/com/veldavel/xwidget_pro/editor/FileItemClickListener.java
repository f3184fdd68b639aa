/*
 * Passes a tap on a row of the files list to the fragment's adapter by position; the view and row
 * id are not used.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.AdapterView;

class FileItemClickListener implements AdapterView.OnItemClickListener {
  final WidgetFilesFragment fragment;
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long rowId) {
    fragment.adapter.onItemClicked(position);
  }
  
  FileItemClickListener(WidgetFilesFragment fragment) {
    this.fragment = fragment;
  }
  
}
