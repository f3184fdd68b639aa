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
}
