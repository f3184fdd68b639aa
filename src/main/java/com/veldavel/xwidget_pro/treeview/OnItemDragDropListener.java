package com.veldavel.xwidget_pro.treeview;

import android.graphics.Bitmap;
import android.view.View;

/*******************************************************************************
 * This just describes the interface for drag and drop callbacks.
 */

public interface OnItemDragDropListener
{
  /**
   * Returns the image shown under the finger. Returning null stops the drag from starting.
   */
  public Bitmap createDragBitmap(View itemView, DragItem dragItem);

  /**
   * Called when a item is being dragged
   */
  public void onDragMove(DragItem dragItem);

  /**
   * Called when a item is dropped inside the bounds of the list
   */
  public void onDrop(DragItem dragItem);

  /**
   * Called when the drag ends
   */
  public void onDragEnd();

}
