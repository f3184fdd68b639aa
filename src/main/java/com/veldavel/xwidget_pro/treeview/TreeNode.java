package com.veldavel.xwidget_pro.treeview;

/**
 * What the tree list knows of one item: its value, its depth and whether it has children, is
 * expanded and is visible. TreeNodeState keeps the live state of an element.
 */
public class TreeNode {
  private final Object value;
  private final int level;
  private final boolean hasChildren;
  private final boolean expanded;
  private final boolean visible;

  public TreeNode(Object value, int level, boolean hasChildren, boolean expanded, boolean visible) {
    this.value = value;
    this.level = level;
    this.hasChildren = hasChildren;
    this.expanded = expanded;
    this.visible = visible;
  }

  public Object getValue() {
    return value;
  }

  public boolean hasChildren() {
    return hasChildren;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public boolean isVisible() {
    return visible;
  }

  public int getDepth() {
    return level;
  }
}
