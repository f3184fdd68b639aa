/*
 * Confirms a delete: the fragment's adapter deletes the selected entries, then the delete action
 * is hidden and the adapter goes back to click mode 0.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.R;

class DeleteFileClickListener implements DialogInterface.OnClickListener {
  final WidgetFilesFragment fragment;
  
  DeleteFileClickListener(WidgetFilesFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    
    fragment.adapter.deleteSelected();
    fragment.menu.findItem(R.id.action_file_delete).setVisible(false);
    fragment.adapter.setClickMode(0);
  }
}
