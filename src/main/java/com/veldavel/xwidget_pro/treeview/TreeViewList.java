package com.veldavel.xwidget_pro.treeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The tree list: a drag and drop list whose item clicks go to its tree adapter.
 * Its rows can be dragged by a grip view. A touch-down on the grip opens a floating
 * image in its own window, moves update that image, and an up or cancel ends the drag.
 */
public class TreeViewList extends ListView
{
  private View dragSourceView;
  private WindowManager windowManager;
  private WindowManager.LayoutParams windowParams;
  private OnItemDragDropListener dragDropListener;
  private int dragHandleId;
  private ImageView dragImageView; // use this to show a drag image while dragging
  protected int upperScrollBound; // used for scrolling the list while dragging
  protected int lowerScrollBound;
  protected int touchOffsetY, touchOffsetX, windowOffsetY, windowOffsetX;

  /**
   * Set on a touch-down on the grip and cleared by resetDrag.
   */
  DragItem dragItem; //info for the currently dragged item
  int pendingState = 0;
  /**
   * The tree adapter set last; ItemClickListener hands it each click.
   */
  BaseTreeAdapter itemClickHandler;

  public TreeViewList(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    setOnItemClickListener(new ItemClickListener(this));
  }

  public TreeViewList(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);
  }

  /**
   * Posts delayed LONG_PRESS messages while the finger rests during a drag.
   */
  Handler longPressHandler = new LongPressHandler(this);

  //This gets called periodically during dragging to take an action
  private boolean updateDragPosition(float itemX, float itemY, float absX,
      float absY)
  {
    //check the current position
    int position = pointToPosition(((int) itemX), ((int) itemY));
    // lastPosition changes only when the row under the finger changes, so both rows stay available
    // for comparison.
    if (position != dragItem.position)
    {
      dragItem.lastPosition = dragItem.position;
      dragItem.position = position;
    }

    if (dragItem.currentX != absX)
    {
      dragItem.lastX = dragItem.currentX;
      dragItem.currentX = absX;
    }
    // Only a vertical move of more than one pixel counts as a change. It moves the image and makes
    // the method return true; smaller moves are treated as jitter.
    if (Math.abs(dragItem.currentY - absY) > 1)
    {
      dragItem.lastY = dragItem.currentY;
      dragItem.currentY = absY;
      updateDragLocation((int) itemX, (int) itemY);
      return true;
    }

    return false;
  }

  /**
   * Reset the current drag
   */
  public void resetDrag()
  {
    // Shows the grip view again, which was hidden when the drag started.
    if (dragSourceView != null)
    {
      dragSourceView.setVisibility(View.VISIBLE);
      dragSourceView = null;
    }
    if (dragImageView != null)
    {
      // onDragEnd is sent only if an image window was actually added.
      windowManager.removeView(dragImageView);
      dragImageView = null;
      if (dragDropListener != null)
      {
        dragDropListener.onDragEnd();
      }
    }
    // The offsets are zeroed so the next drag computes them afresh in onInterceptTouchEvent.
    dragItem = null;
    touchOffsetX = 0;
    touchOffsetY = 0;
    windowOffsetX = 0;
    windowOffsetY = 0;
  }

  /**
   * Update the location of the overlaid image that is handled by the
   * WindowManager.
   */
  public void updateDragLocation(int x, int y)
  {
    if (dragImageView != null)
    {
      //uso windoManager para mostrar um image view para 'arrastar'
      WindowManager.LayoutParams lp = windowParams;
      lp.alpha = 0.8f;
      // Converts list coordinates to screen coordinates. For example, y=300 with touchOffsetY=20
      // and windowOffsetY=150 puts the image top at 430, which keeps the grab point under the
      // finger.
      lp.x = (x - touchOffsetX) + windowOffsetX;
      lp.y = (y - touchOffsetY) + windowOffsetY;
      windowManager.updateViewLayout(dragImageView, lp);
    }

    if (dragDropListener != null)
    {
      // let the event handler know about the drag
      dragDropListener.onDragMove(dragItem);
    }
  }

  /**
   * Create the overlaid drag image using the windowManager.
   */
  public void startDrag(Bitmap itemBmp, int x, int y)
  {
    /**
     * Create the WindowManager layout params instance
     *
     */
    windowParams = new WindowManager.LayoutParams();
    windowParams.gravity = Gravity.TOP | Gravity.LEFT;
    windowParams.x = (x - touchOffsetX) + windowOffsetX;
    windowParams.y = (y - touchOffsetY) + windowOffsetY;

    windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // NOT_TOUCHABLE lets touches pass through the image, so the list keeps receiving the move
    // events that drive the drag.
    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    windowParams.windowAnimations = 0;

    ImageView v = new ImageView(getContext());
    v.setImageBitmap(itemBmp);

    // The window manager is looked up once and reused for later drags and for removal in
    // resetDrag.
    if (windowManager == null)
    {
      windowManager = (WindowManager) getContext().getSystemService(
          Context.WINDOW_SERVICE);
    }
    windowManager.addView(v, windowParams);

    dragImageView = v;

    setDividerHeight(8);

  }

  protected void vibrateOnDrag(DragItem dragItem)
  {
    final Vibrator vibrator = (Vibrator) getContext().getSystemService(
        Context.VIBRATOR_SERVICE);
    vibrator.vibrate(80);
  }

  /**
   * When the drag ends, forward the event to the listener
   */
  protected void drop(int x, int y)
  {
    // A drop outside the list's bounds does not call onDrop; the caller still resets the drag.
    if (x < 0 || y < 0 || x > getWidth() || y > getHeight())
    {
      return;
    }
    dragItem.position = pointToPosition(x, y);
    if (dragDropListener != null)
    {
      dragDropListener.onDrop(dragItem);
    }
  }

  @SuppressLint("NewApi")
  public void scrollToPositionFromTop(int position, int offset)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      this.smoothScrollToPositionFromTop(position, offset);
    }
    else
    {
      setSelectionFromTop(position, offset);
    }
  }

  public OnItemDragDropListener getOnItemDragDropListener()
  {
    return dragDropListener;
  }

  // Drag handling is done here!
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    //check if dragging should initialize
    if (event.getAction() != MotionEvent.ACTION_DOWN)
    {
      return super.onInterceptTouchEvent(event);
    }
    //no drag
    if (dragHandleId == 0)
    {
      // A zero handle id means the adapter offers no grip, so rows cannot be dragged.
      return super.onInterceptTouchEvent(event);
    }

    final int x = (int) event.getX();
    final int y = (int) event.getY();

    final int rawX = (int) event.getRawX();
    final int rawY = (int) event.getRawY();

    int position = pointToPosition(x, y);
    if (position == INVALID_POSITION)
    {
      return super.onInterceptTouchEvent(event);
    }

    // The child index is the position minus the first visible position, because the ListView only
    // holds views for visible rows.
    ViewGroup container = (ViewGroup) getChildAt(position
        - getFirstVisiblePosition());
    final View gripView = container.findViewById(dragHandleId);
    if (gripView == null || !gripView.isEnabled())
    {
      return super.onInterceptTouchEvent(event);
    }

    // touchOffset is the finger's offset inside the row, and windowOffset is the shift from list
    // to screen coordinates.
    touchOffsetX = x - container.getLeft();
    touchOffsetY = y - container.getTop();

    windowOffsetX = rawX - x;
    windowOffsetY = rawY - y;

    //check if the event occurred on the grip view
    int grip_frame[] =
    {0, 0};
    gripView.getLocationOnScreen(grip_frame);
    // The bounds are exclusive, so a touch exactly on the grip's edge does not start a drag.
    if (!(rawX > grip_frame[0] && rawX < grip_frame[0]
        + gripView.getWidth()))
      return super.onInterceptTouchEvent(event);
    if (!(rawY > grip_frame[1] && rawY < grip_frame[1]
        + gripView.getHeight()))
      return super.onInterceptTouchEvent(event);

    // It is an event on the grip view
    dragItem = new DragItem(this, position);

    Bitmap bmp;
    if (dragDropListener != null)
    {
      bmp = dragDropListener.createDragBitmap(container, dragItem);
    } else
    {
      container.setDrawingCacheEnabled(true);
      bmp = Bitmap.createBitmap(container.getDrawingCache());
    }
    // A null bitmap stops the drag from starting, but dragItem stays set.
    boolean doStartDrag = (bmp != null);
    if (doStartDrag)
    {
      gripView.setVisibility(View.INVISIBLE); // hide this view
      //set the upper and lower scroll bounds
      upperScrollBound = getHeight() / 4;
      lowerScrollBound = getHeight() * 3 / 4;

      dragSourceView = gripView;
      startDrag(bmp, x, y);
    }
    // The down event always reaches the ListView too, so normal touch handling continues.
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    //Return a normal TouchEvent if there is no ongoing drag
    if (dragImageView == null || dragItem == null
        || dragItem.lastPosition == -1)
    {
      // Without both a drag image and an item, touches behave as in a plain ListView.
      return super.onTouchEvent(event);
    }

    final int action = event.getAction();
    final float itemx = event.getX();
    final float itemy = event.getY();

    switch (action)
    {
    case MotionEvent.ACTION_DOWN:
      updateDragPosition(itemx, itemy, event.getRawX(), event.getRawY());
      break;
    case MotionEvent.ACTION_CANCEL:
      // The pending vibration is dropped so it cannot fire after the drag has ended.
      longPressHandler.removeMessages(LongPressHandler.LONG_PRESS);
      resetDrag();
      return true;
    case MotionEvent.ACTION_UP:
      drop((int) event.getX(), (int) event.getY());
      longPressHandler.removeMessages(LongPressHandler.LONG_PRESS);
      resetDrag();
      return true;
    case MotionEvent.ACTION_MOVE:
      boolean isChanged = updateDragPosition(itemx, itemy, event.getRawX(), event.getRawY());
      
      // After a move of at most one pixel, the timer restarts, so it fires 800 ms after the finger
      // stops unless the item is out of bounds. A larger move cancels it.
      if (!isChanged)
      {
        if (!dragItem.isOutOfBounds())
        {
          longPressHandler.removeMessages(LongPressHandler.LONG_PRESS);
          Message message = new Message();
          message.what = LongPressHandler.LONG_PRESS;
          longPressHandler.sendMessageDelayed(message, 800);
        }
      } else
      {
        longPressHandler.removeMessages(LongPressHandler.LONG_PRESS);
      }
      
      final float itemdx = event.getX();
      // Only a move inside a scroll band, heading in that band's direction, is passed to the
      // ListView. All other moves are consumed.
      if ((itemy < upperScrollBound && dragItem.isMovingUp()) || (itemy > lowerScrollBound && dragItem.isMovingDown()))
      {
        // For example, a bound of 200 and a y of 150 give a sample y of 50.
        float newY = (itemy<upperScrollBound ? upperScrollBound :lowerScrollBound)-event.getY();
        event.addBatch(event.getEventTime(), itemdx, newY, event.getPressure(), event.getSize(), event.getMetaState());
      }else{
        
        return true;
      }
      break;
    default:
      return true;
    }
    //Pass moves on to parent
    super.onTouchEvent(event);

    return true;
  }

  @Override
  public void setAdapter(ListAdapter adapter)
  {
    if (adapter instanceof BaseTreeAdapter) {
      itemClickHandler = (BaseTreeAdapter) adapter;
    }
    // A DragDropListAdapter supplies both the grip id and the callbacks. Other adapters leave the
    // previous values in place.
    if (adapter instanceof DragDropListAdapter)
    {
      DragDropListAdapter dragAdapter = (DragDropListAdapter) adapter;
      dragHandleId = dragAdapter.getDragHandleId();
      setOnItemDragDropListener(dragAdapter);
    }
    super.setAdapter(adapter);
  }

  public void setOnItemDragDropListener(OnItemDragDropListener listener)
  {
    dragDropListener = listener;
  }

  /**
   * Scrolls the item at position to offset pixels below the top.
   */
  public void scrollToItem(int position, int offset) {
    scrollToPositionFromTop(position, offset);
  }
  
  
}
