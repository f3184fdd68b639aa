/*
 * When a NumberPickerDialog is cancelled, this puts its initialValue back into the source text
 * view, undoing any typed change. If there is no source view, nothing happens.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class RestoreTextOnCancelListener implements DialogInterface.OnCancelListener {
  RestoreTextOnCancelListener(NumberPickerDialog dlg) {
    this.target = dlg;
  }

  final NumberPickerDialog target;
@Override
  public void onCancel(DialogInterface paramDialogInterface) {
    if (((target.sourceView != null))) {
      target.sourceView.setText(target.initialValue);

    }
  }
}
