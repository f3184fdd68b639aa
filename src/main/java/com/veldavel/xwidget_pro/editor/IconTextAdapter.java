/*
 * List adapter over a fixed array of type names that draws each row as an icon plus a label, with
 * one row highlighted. Rows are reused through a ViewHolder kept in each view's tag, and
 * setSelectedIndex moves the highlight and refreshes the list.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.util.StyleUtils;

public class IconTextAdapter extends BaseAdapter {
  private Context context;
  private String[] items;
  private LayoutInflater inflater;
  /**
   * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
   */
  private int selectedIndex;

  public IconTextAdapter(Context context, String[] items) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.items = items;
  }

  public String getText(int position) {
    return items == null ? null : items[position];
  }

  public void setSelectedIndex(int value) {
    selectedIndex = value;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.length;
  }

  @Override
  public Object getItem(int position) {
    return getText(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so callers must go by position, not id.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.editor_icon_text_layout, null);
      holder = new ViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.image);
      holder.label = (TextView) convertView.findViewById(R.id.text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Clearing the background on other rows matters because a recycled view may still carry the
    // highlight from its previous position.
    convertView.setBackgroundResource(selectedIndex == position ? R.drawable.abc_list_focused_holo : 0);
    String text = getText(position);
    // The icon is looked up by the lowercased name while the label resolves the name as given; a
    // missing icon clears the image so a recycled row shows none.
    Drawable icon = StyleUtils.resolveDrawable(text.toLowerCase());
    if (null != icon) {
      holder.icon.setImageDrawable(icon);
    } else {
      holder.icon.setImageDrawable(null);
    }
    holder.label.setText(StyleUtils.resolveString(text));
    return convertView;
  }
}
