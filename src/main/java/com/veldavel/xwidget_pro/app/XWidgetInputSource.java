/*
 * Adapts one named file of a widget to InputStreamSource. Each request opens the file afresh
 * through the widget's openStream. shouldClose returns true, marking each returned stream as one
 * the caller should close.
 */
package com.veldavel.xwidget_pro.app;

import com.veldavel.xwidget_pro.util.InputStreamSource;

import java.io.InputStream;

class XWidgetInputSource implements InputStreamSource {
        final AbstractWidget aw;
        final String fileName;

        XWidgetInputSource(AbstractWidget aw, String fileName) {
            this.aw = aw;
            this.fileName = fileName;
        }

        @Override
        public InputStream openStream() {
            return aw.openStream(fileName);
        }

        @Override
        public boolean shouldClose() {
            return true;
        }
    }
