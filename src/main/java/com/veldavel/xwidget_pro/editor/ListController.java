package com.veldavel.xwidget_pro.editor;

/**
 * A box the editor can place and size; hitTest takes a point in widget coordinates.
 */
public interface ListController {
  int getItemX();
  int getItemY();
  void setHeight(int height);
  void setWidth(int width);
  boolean hitTest(int x, int y);
  void setLeft(int left);
  void setTop(int top);
  int getWidth();
  int getHeight();
  // Other names the editor uses for the same sizes.
  default int getItemWidth() { return getWidth(); }
  default int getItemHeight() { return getHeight(); }
  default int getLayoutWidth() { return getWidth(); }
  default int getLayoutHeight() { return getHeight(); }
}
