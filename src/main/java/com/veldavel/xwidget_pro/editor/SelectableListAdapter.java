/*
 * Widget list adapter that paints the selected row blue and the rest dark grey. Selection is kept
 * twice: selectedPosition, read by getView and getSelectedItem, and selectedView, the row view
 * tinted directly on a click. clearSelection resets both; setItems resets only the position.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.adapter.LocalWidgetAdapter;
import com.veldavel.xwidget_pro.app.WidgetInfo;

import java.util.List;

public class SelectableListAdapter extends LocalWidgetAdapter {
  private static final int NORMAL_COLOR = Color.argb(255, 38, 38, 38);
  private View selectedView;
  /**
   * -1 means nothing is selected.
   */
  int selectedPosition = -1;

  public SelectableListAdapter(Context context, List list) {
    super(context, list);
  }

  @Override
  protected View createItemView() {
    return inflater.inflate(R.layout.icon_text_layout_textlarge, null);
  }

  /**
   * Toggles both records: clicking the selected row again clears it, otherwise the old row returns
   * to the normal color and the new one turns blue.
   */
  public void selectItem(int pos, View v) {
    setSelectedPosition(pos);
    if (selectedView != null) selectedView.setBackgroundColor(NORMAL_COLOR);
    if (selectedView != v) {
      selectedView = v;
      v.setBackgroundColor(0xFF0099CC);
    } else {
      selectedView = null;
    }
  }

  /**
   * The templates are handed over whole through setItems, not paged in from the widget cache.
   */
  @Override
  public int getCount() {
    return getItems() == null ? 0 : getItems().size();
  }

  @Override
  public void setItems(List items) {
    selectedPosition = -1;
    super.setItems(items);
  }

  // Selecting the already selected position clears the selection
  public void setSelectedPosition(int pos) {
    selectedPosition = selectedPosition == pos ? -1 : pos;
  }

  public void clearSelection() {
    selectedPosition = -1;
    if (selectedView != null) selectedView.setBackgroundColor(NORMAL_COLOR);
    selectedView = null;
  }

  public WidgetInfo getSelectedItem() {
    // Returns null when nothing is selected.
    return selectedPosition == -1 ? null : getItemAt(selectedPosition);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    // Painting every row from selectedPosition keeps recycled views from showing an old highlight.
    view.setBackgroundColor(selectedPosition == position ? 0xFF0099CC : NORMAL_COLOR);
    return view;
  }
}
