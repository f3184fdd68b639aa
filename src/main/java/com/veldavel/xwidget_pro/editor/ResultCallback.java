/*
 * A callback that receives the NumberPickerDialog itself, so the receiver reads whatever values it
 * needs from it.
 */
package com.veldavel.xwidget_pro.editor;

public interface ResultCallback {
  void onResult(NumberPickerDialog dialog);
}
