/*
 * File filter for scanning the widgets directory. It accepts only directories that contain a
 * widget.xwl file, which marks a folder as an installed widget.
 */
package com.veldavel.xwidget_pro.app;

import java.io.File;
import java.io.FileFilter;

class WidgetDirFilter implements FileFilter {
        final WidgetManager owner;

        WidgetDirFilter(WidgetManager owner) {
            this.owner = owner;
        }

        @Override
        public boolean accept(File f) {
            return f.isDirectory() && new File(f, "widget.xwl").exists();
        }
    }
