/*
 * Button listener that only dismisses the dialog whose button was clicked, leaving the editor
 * unchanged.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
  final XWidgetEditorFragment owner;

  DismissClickListener(XWidgetEditorFragment fragment) {
    owner = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
