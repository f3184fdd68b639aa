/*
 * Lets a floating widget view be dragged around the screen. On press it records the raw touch
 * point and the window's current x/y. On move it offsets that start position by the finger's
 * travel and asks the owning WidgetWindowManager to relocate the view. Each event is also passed
 * to the view's own touch handling, so clicks and long presses still work, but a real drag cancels
 * any pending long press.
 */
package com.veldavel.xwidget_pro.app;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class DragTouchListener implements View.OnTouchListener {
        final WidgetWindowManager owner;
        /**
         * Raw screen coordinates are used because the view itself moves during a drag, so
         * view-local coordinates would shift under the finger.
         */
        private float downRawX;
        private float downRawY;
        /**
         * The window origin at press time; each move is computed from this start point rather than
         * accumulated.
         */
        private int startX;
        private int startY;

        DragTouchListener(WidgetWindowManager owner) {
            this.owner = owner;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    WindowManager.LayoutParams lp = owner.getLayoutParams(view);
                    // A view not attached as a window has no position to drag, so the event goes
                    // straight to the view.
                    if (lp == null) return view.onTouchEvent(event);
                    startX = lp.x;
                    startY = lp.y;
                    owner.checkLayoutParams(view);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveRawX = event.getRawX() - downRawX;
                    float moveRawY = event.getRawY() - downRawY;
                    // Squared distance is compared with 100, so a drag starts only after more than
                    // 10 pixels of travel: 6,8 gives 100 and is ignored, while 8,8 gives 128 and
                    // moves.
                    if ((moveRawX * moveRawX + moveRawY * moveRawY) > 100) {
                        int newX = (int) (startX + moveRawX);
                        int newY = (int) (startY + moveRawY);
                        owner.moveView((XWidgetView) view, newX, newY);
                        // Stops the long-click listener, which removes the view, from firing at
                        // the end of a drag.
                        if (view.isLongClickable()) view.cancelLongPress();
                    }
                    break;
            }
            // Returning true keeps this listener receiving the rest of the gesture.
            view.onTouchEvent(event);
            return true;
        }
    }
