/*
 * Long-click handler for floating widget views. It removes the pressed view by its id through the
 * window manager, which also drops its widget, and returning true consumes the event.
 */
package com.veldavel.xwidget_pro.app;

import android.view.View;

class WidgetLongClickListener implements View.OnLongClickListener {
        final WidgetWindowManager owner;

        WidgetLongClickListener(WidgetWindowManager owner) {
            this.owner = owner;
        }

        @Override
        public boolean onLongClick(View v) {
            owner.removeView(v.getId());
            return true;
        }
    }
