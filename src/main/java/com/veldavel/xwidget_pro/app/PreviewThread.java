/*
 * Background thread that shows the widget's default image as a quick preview, then runs the
 * widget's full reload.
 */
package com.veldavel.xwidget_pro.app;

class PreviewThread extends Thread {
        final XWidgetView view;

        PreviewThread(XWidgetView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.previewBitmap = view.xwidget.getDefaultImage();
            // postInvalidate is needed because this runs off the UI thread; draw uses the preview
            // once.
            if (view.previewBitmap != null) view.postInvalidate();

            view.xwidget.reload();

        }
    }
