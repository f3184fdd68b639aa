package com.veldavel.xwidget_pro.treeview;

import com.veldavel.xwidget_pro.view.WidgetElement;

/**
 * Stores the current expanded and visible state of an item in the tree.
 * The root is always expanded.
 */
public class TreeNodeState extends TreeNode{
  /**
   * Stored here as well as in TreeNode; the overrides below read these fields.
   */
  private boolean expanded = false;
  private boolean visible = false;
  private WidgetElement item;

  /**
   * Creates a new {@link TreeNode} instance.
   */
  public TreeNodeState(WidgetElement item,int level, boolean hasChildren, boolean expanded, boolean visible) {
      super(item, level, hasChildren, expanded, visible);
      this.expanded = expanded;
      this.visible = visible;
      this.item = item;
  }

  /**
   * Sets whether the node item is expanded or not.
   *
   * @param expanded True if the node item is expanded, otherwise false.
   */
  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  /**
   * Sets whether the node item is visible or not.
   *
   * @param visible True if the node item is visible, otherwise false.
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Queries whether the node has children.
   *
   * @return True if the node has children, otherwise false.
   */
  @Override
  public boolean hasChildren() {
      // Computed from the element's current children, not from the value given at construction.
      return item.getChildren().size()>0;
  }

  /**
   * Queries whether the node item is expanded or not.
   *
   * @return True if the node item is expanded, otherwise false.
   */
  @Override
  public boolean isExpanded() {
    // A root always reports expanded, so setExpanded(false) has no effect on it.
    if(item.getParentElement() == null){
      return true;
    }
    return expanded;
  }

  /**
   * Queries whether the node item is visible or not.
   *
   * @return True if the node item is visible, otherwise false.
   */
  @Override
  public boolean isVisible() {
    return visible;
  }

  /**
   * Number of ancestors of this node.
   *
   * @return Zero for the root.
   */
  @Override
  public int getDepth() {
    // Recomputed on each call by walking the parents, so it follows reparenting, unlike the level
    // passed to the constructor.
    int deepth=0;
    WidgetElement parent = item.getParentElement();
    while (parent != null) {
      parent = parent.getParentElement();
      ++deepth;
    }
    return deepth;
  }
}
