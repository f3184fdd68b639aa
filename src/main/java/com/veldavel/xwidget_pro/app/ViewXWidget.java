/*
 * Widget implementation backed by an XWidgetView. When layout reports a changed rectangle, it
 * schedules a redraw of just that area, and it redraws the whole view when the rectangle is null.
 * Posting lets this be called from any thread.
 */
package com.veldavel.xwidget_pro.app;

import android.content.Context;
import android.graphics.Rect;

public class ViewXWidget extends AbstractWidget {
    final XWidgetView view;

    public ViewXWidget(XWidgetView view, Context context, String fname, int widgetId) {
        super(context, fname, widgetId);
        this.view = view;
    }

    @Override
    public void onLayout(Rect validRect) {

        if (validRect != null) {
            view.postInvalidate(validRect.left, validRect.top, validRect.right, validRect.bottom);
        } else {
            view.postInvalidate();
        }
    }
}
