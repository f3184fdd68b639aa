/*
 * Turns touches on an XwidgetView into editor gestures: panning and pinch-zooming the canvas,
 * dragging the selected item, resizing it by a corner handle, or resizing the whole widget by its
 * highlight rectangle. ACTION_DOWN hit-tests and records the choice in the view's hitState (0 pan,
 * 1 corner resize, 2 item drag, 4 widget resize) with start sizes and positions; ACTION_MOVE adds
 * finger offsets, divided by the shared XwidgetView.scale, to those start values; releases end the
 * gesture and sync the editor. touchMode is 1 for one finger, 2 for a pinch and 0 otherwise.
 */
package com.veldavel.xwidget_pro.editor;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.veldavel.xwidget_pro.view.WidgetElement;

class TouchHandler implements View.OnTouchListener {
  final XwidgetView view;
  /**
   * Width and height at touch-down of whatever is being resized; moves add offsets to these, not
   * to the current size.
   */
  private int[] startOffset;
  /**
   * Translation at touch-down; panning sets translation to this plus the finger offset.
   */
  private PointF startPan;
  private float startScale;
  private float startDistance;
  /**
   * First finger's touch-down position; every move measures dx and dy from here, not from the
   * previous move.
   */
  private PointF lastPoint;
  private int touchMode;
  private long downTime;
  /**
   * Recomputed on each one-finger move as over 5 px on either axis, so drifting back near the
   * start clears it; a pinch sets it true.
   */
  private boolean moved;

  TouchHandler(XwidgetView view) {
    this.view = view;
    startOffset = new int[2];
    startPan = new PointF();
    startDistance = 0;
    lastPoint = new PointF();
    touchMode = 0;
  }

  /**
   * Undoes the pan, then the zoom: x 300, translation 100, scale 2 gives 100.
   */
  private float toWidgetX(float x) {
    return (x - XwidgetView.translation.x) / XwidgetView.scale;
  }

  /**
   * Distance between pointers 0 and 1, so it needs at least two pointers.
   */
  private float pinchDistance(MotionEvent event) {
    float dx = event.getX(1) - event.getX(0);
    float dy = event.getY(1) - event.getY(0);
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  private float toWidgetY(float y) {
    return (y - XwidgetView.translation.y) / XwidgetView.scale;
  }

  /**
   * Screen-space midpoint of the first two pointers, stored as the view's touchDown when a pinch
   * starts.
   */
  private PointF pinchMidpoint(MotionEvent event) {
    float x1 = event.getX(1);
    float x2 = event.getX(0);
    float y1 = event.getY(1);
    float y2 = event.getY(0);
    float midX = (x1 + x2) / 2;
    float midY = (y1 + y2) / 2;
    return new PointF(midX, midY);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning false leaves the event unconsumed when there is no widget.
    if (view.getWidget() == null) {
      return false;
    } else {
      view.mode = event.getAction() & MotionEvent.ACTION_MASK;
      view.longPressPoint.set(event.getX(), event.getY());
      switch (view.mode) {
        case MotionEvent.ACTION_UP:
          // A short touch without movement counts as a tap
          if (event.getPointerCount() == 1 && System.currentTimeMillis() - downTime < 100 && !moved) {
            view.selectAt(event);
          }
          // falls through
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP:
          if (touchMode == 2) {
            view.cacheDirty = true;
          }
          // Any release, even one finger of a pinch lifting, drops to mode 0, so the remaining
          // finger does nothing until a new ACTION_DOWN.
          touchMode = 0;
          view.cancelLongPress();
          // menuPending lets one release keep dropTarget; that release consumes the flag.
          if (!view.menuPending) {
            view.dropTarget = null;
          } else {
            view.menuPending = false;
          }

          // With nothing selected only a widget resize needs finishing; it syncs, invalidates the
          // document and returns early, skipping the redraw request at the end.
          if (!view.editor.hasSelectedHotspot() && !view.editor.hasSelectedItem()) {
            if (view.hitState == 4) {
              view.cacheDirty = true;
              view.editor.syncSize();
              view.editor.getDocument().invalidate();
              return true;
            }
          } else if (view.hitState == 2) {
            // An item hidden while dragged is shown again before its position is synced.
            if (view.editor.hasSelectedItem() && !view.editor.getSelectedItem().isVisibleNow()) {
              view.editor.getSelectedItem().setVisible(true);
              view.widget.invalidate();
            }
            view.editor.syncPosition();
          } else if (view.hitState == 1) {
            view.editor.syncSize();
          }
          break;
        case MotionEvent.ACTION_DOWN:
          // grabbedCorner is the grabbed corner: 1 top-left, 2 top-right, 3 bottom-right, 4
          // bottom-left, 0 none.
          view.grabbedCorner = 0;
          if (event.getPointerCount() == 1) {
            lastPoint.set(event.getX(), event.getY());
            startPan.set(XwidgetView.translation);
            downTime = System.currentTimeMillis();
            touchMode = 1;
            view.hitState = 0;
          }

          if (!view.editor.hasSelectedItem() && !view.editor.hasSelectedHotspot()) {
            // Touch points are mapped into widget units before testing; inside the highlight
            // starts a widget resize from its current layout size, anywhere else pans and may
            // become a long press.
            if (view.highlightRect.contains((int) toWidgetX(event.getX()), (int) toWidgetY(event.getY()))) {
              view.hitState = 4;
              startOffset[0] = view.widget.getLayoutWidth();
              startOffset[1] = view.widget.getLayoutHeight();
            } else {
              view.scheduleLongPress();
            }
          } else {
            // cursorPoint keeps the target's getItemX() and getItemY() as the drag origin; moves add the
            // scaled finger offset.
            view.cursorPoint.x = view.editor.getTarget().getItemX();
            view.cursorPoint.y = view.editor.getTarget().getItemY();
            // Tests run in order: the target itself, then the top-left, bottom-left, top-right and
            // bottom-right handles; the first hit wins and a miss falls back to panning.
            if (view.hitTest(view.editor.getTarget(), event)) {
              view.hitState = 2;
              startScale = XwidgetView.scale;
              view.scheduleLongPress();
            } else if (view.handleTopLeft.contains((int) toWidgetX(event.getX()), (int) toWidgetY(event.getY()))) {
              view.grabbedCorner = 1;
              view.hitState = 1;
            } else if (view.handleBottomLeft.contains((int) toWidgetX(event.getX()), (int) toWidgetY(event.getY()))) {
              view.grabbedCorner = 4;
              view.hitState = 1;
            } else if (view.handleTopRight.contains((int) toWidgetX(event.getX()), (int) toWidgetY(event.getY()))) {
              view.grabbedCorner = 2;
              view.hitState = 1;
            } else if (view.handleBottomRight.contains((int) toWidgetX(event.getX()), (int) toWidgetY(event.getY()))) {
              view.grabbedCorner = 3;
              view.hitState = 1;
            } else {
              view.hitState = 0;
              startPan.set(XwidgetView.translation);
              startScale = XwidgetView.scale;
            }

            startOffset[0] = view.editor.getTarget().getLayoutWidth();
            startOffset[1] = view.editor.getTarget().getLayoutHeight();
          }

          moved = false;
          view.requestRedraw(1);
          return true;
        case MotionEvent.ACTION_MOVE:
          if (touchMode == 1 && event.getPointerCount() == 1) {
            float dx = event.getX() - lastPoint.x;
            float dy = event.getY() - lastPoint.y;
            moved = Math.abs(dx) > 5 || Math.abs(dy) > 5;
            if (moved) {
              if (view.hitState == 0) {
                // Pan example: start translation 50 and a finger 30 px right gives 80; zoom does
                // not affect panning.
                XwidgetView.translation.x = dx + startPan.x;
                XwidgetView.translation.y = dy + startPan.y;
                view.cancelLongPress();
              } else if (view.hitState == 2 && view.editor.hasTarget()) {
                // Moving refreshes rather than cancels the long press, and hides the dragged item
                // while it follows the finger.
                view.refreshLongPress();
                if (view.editor.hasSelectedItem() && view.editor.getSelectedItem().isVisibleNow()) {
                  view.editor.getSelectedItem().setVisible(false);
                  view.widget.invalidate();
                }

                // Offsets are divided by scale: 40 px at scale 2 moves 20 units. A result of 5 or
                // less makes the item under the finger the drop candidate, unless it is the
                // selected item or its getParentElement().
                if (view.editor.moveSelectionTo((int) (view.cursorPoint.x + dx / XwidgetView.scale),
                    (int) (view.cursorPoint.y + dy / XwidgetView.scale), false) <= 5 && view.editor.hasSelectedItem()) {
                  // findItemAt is given raw screen coordinates, while moveSelectionTo gets widget
                  // units.
                  WidgetElement targetItem = view.findItemAt(event.getX(), event.getY());
                  if (targetItem != view.editor.getSelectedItem() && targetItem != view.editor.getSelectedItem().getParentElement()) {
                    view.dropTarget = targetItem;
                  } else {
                    view.dropTarget = null;
                  }
                }
              } else if (view.hitState == 1 && view.editor.hasTarget()) {
                // Left and top corners subtract the offset, so dragging outward grows the size:
                // width 200, dx -30, scale 1 gives 230. They also pass the moved x to setLeft and
                // y to setTop.
                if (view.grabbedCorner == 1) {
                  view.editor.setWidth((int) ((float) startOffset[0] - dx / XwidgetView.scale));
                  view.editor.setHeight((int) ((float) startOffset[1] - dy / XwidgetView.scale));
                  view.editor.getTarget().setLeft((int) (view.cursorPoint.x + dx / XwidgetView.scale));
                  view.editor.getTarget().setTop((int) (view.cursorPoint.y + dy / XwidgetView.scale));
                } else if (view.grabbedCorner == 2) {
                  // Right-side corners grow with positive dx and never call setLeft.
                  view.editor.setWidth((int) ((float) startOffset[0] + dx / XwidgetView.scale));
                  view.editor.setHeight((int) ((float) startOffset[1] - dy / XwidgetView.scale));
                  view.editor.getTarget().setTop((int) (view.cursorPoint.y + dy / XwidgetView.scale));
                } else if (view.grabbedCorner == 3) {
                  view.editor.setWidth((int) ((float) startOffset[0] + dx / XwidgetView.scale));
                  view.editor.setHeight((int) ((float) startOffset[1] + dy / XwidgetView.scale));
                } else if (view.grabbedCorner == 4) {
                  view.editor.setWidth((int) ((float) startOffset[0] - dx / XwidgetView.scale));
                  view.editor.setHeight((int) ((float) startOffset[1] + dy / XwidgetView.scale));
                  view.editor.getTarget().setLeft((int) (view.cursorPoint.x + dx / XwidgetView.scale));
                }

                if (Math.abs(dx) % 5 == 0 || Math.abs(dy) % 5 == 0) {
                  view.editor.redrawDocument();
                }
              } else if (view.hitState == 4) {
                // Adds offsets to the start layout size: 300 wide, dx 60 at scale 2 gives 330; the
                // position label is then refreshed.
                view.widget.setWidth((int) ((float) startOffset[0] + dx / XwidgetView.scale));
                view.widget.setHeight((int) ((float) startOffset[1] + dy / XwidgetView.scale));
                view.updatePositionLabel();
                view.cacheDirty = true;
              }
            } else {
              // A move of 5 px or less on both axes is consumed without a redraw.
              return true;
            }
          } else if (touchMode != 2 && event.getPointerCount() != 2) {
            // Outside touchMode 2, only exactly two pointers reach the pinch code; anything else
            // is consumed here.
            return true;
          } else {
            float distance = pinchDistance(event);
            if (distance > 10) {
              if (view.hitState == 0) {
                // Scale follows the span relative to its start: scale 1, span 200 to 300 gives
                // 1.5; it is clamped at 0.5 with no upper bound.
                XwidgetView.scale = startScale + (distance - startDistance) / startDistance;
                if (XwidgetView.scale < 0.5) {
                  XwidgetView.scale = 0.5F;
                }
              } else {
                int state = view.hitState;
              }

              view.requestRedraw(1);
            }

            moved = true;
            return true;
          }
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          view.cancelLongPress();
          // A second finger cancels any long press, records span, scale and midpoint as the pinch
          // origin, and forces hitState 0 so the pinch zooms instead of editing.
          startDistance = pinchDistance(event);
          startScale = XwidgetView.scale;
          view.touchDown = pinchMidpoint(event);
          touchMode = 2;
          view.hitState = 0;
          moved = true;
          return true;
        default:
          return true;
      }

      view.requestRedraw(1);
      return true;
    }
  }
}
