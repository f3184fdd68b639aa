/*
 * Holds a row's icon and label views, stored in the row's tag.
 */
package com.veldavel.xwidget_pro.editor;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
  ImageView icon;
  TextView label;
  
  ViewHolder() {}
}
