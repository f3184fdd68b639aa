/*
 * Close-button listener that saves through the EditorManager singleton and passes a CloseRunnable,
 * which finishes the owner's activity when run.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
  final XWidgetEditorFragment owner;

  CloseClickListener(XWidgetEditorFragment fragment) {
    owner = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    EditorManager.getInstance().saveWithCallback(2, new CloseRunnable(this));
  }
}
