/*
 * Tracks one drag in a TreeViewList: the row where it began, the current and previous row, and the
 * current and previous touch points. Direction compares last and current Y, and the over-item
 * tests reject points outside the view first.
 */
package com.veldavel.xwidget_pro.treeview;

public class DragItem
{
  public int downPosition = -1;
  public int position = -1;
  public int lastPosition = -1;
  public float currentX;
  public float currentY;
  public float lastX;
  public float lastY;
  public final TreeViewList treeView;

  public DragItem(TreeViewList tree, int position)
  {
    treeView = tree;
    downPosition = position;
    lastPosition = position;
    this.position = position;
  }

  public boolean isMovingUp()
  {
    // Screen Y grows downward, and equal values report neither direction.
    return lastY > currentY;
  }

  public boolean isMovingDown()
  {
    return lastY < currentY;
  }

  public boolean isOverItem()
  {
    if (isOutOfBounds())
    {
      return false;
    }
    return position > -1;
  }

  public boolean isOverNothing()
  {
    if (isOutOfBounds())
    {
      return false;
    }
    return position == -1;
  }

  public boolean isOutOfBounds()
  {
    return (currentX < 0 || currentY < 0 || currentX > treeView.getWidth() || currentY > treeView
        .getHeight());
  }
}
