package com.veldavel.xwidget_pro.editor;

/**
 * Operations take positions in the list. move reports success as a boolean.
 */
public interface ListController {
  int count();
  int total();
  void select(int index);
  void deselect(int index);
  boolean move(int index, int newIndex);
  void remove3(int index);
  void insert(int index);
  int x();
  int y();
  int getWidth();
  int getHeight();
  // Names the editor uses for the same slots: X/Y are count()/total(), sizes are y()/x().
  default int getItemX() { return count(); }
  default int getItemY() { return total(); }
  default int getItemWidth() { return y(); }
  default int getItemHeight() { return x(); }
  default int getLayoutWidth() { return y(); }
  default int getLayoutHeight() { return x(); }
  default void setLeft(int left) { remove3(left); }
}
