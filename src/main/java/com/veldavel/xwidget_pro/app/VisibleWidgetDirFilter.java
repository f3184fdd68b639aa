/*
 * Accepts a file only when it is a visible directory that holds a widget.xwl file; hidden folders
 * and plain files are rejected.
 */
package com.veldavel.xwidget_pro.app;

import java.io.File;
import java.io.FileFilter;

// used by loadCacheString() to find widget folders
class VisibleWidgetDirFilter implements FileFilter {
    final LocalWidgetCache owner;

    VisibleWidgetDirFilter(LocalWidgetCache localWidgetCache) {
        owner = localWidgetCache;
    }

    @Override
    public boolean accept(File arg0) {
        return !arg0.isHidden() && arg0.isDirectory() && (new File(arg0, "widget.xwl")).exists();
    }
}
