/*
 * Applies one background load's results: appends its widgets to the owner's loaded list, logs the
 * new size, then posts the loader's callback if present.
 */
package com.veldavel.xwidget_pro.app;

import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;

import java.util.List;

class LoadResultTask implements Runnable {
    final WidgetLoadThread loader;
    final List widgets;

    LoadResultTask(WidgetLoadThread widgetloadthread, List list) {
        loader = widgetloadthread;
        widgets = list;
    }

    @Override
    public void run() {
        // Runs through mainHandler, so the list grows on the handler's thread, not the loader
        // thread.
        loader.owner.loadedWidgets.addAll(widgets);
        Log.e("LocalWIdgets", (new StringBuilder()).append("load:size=").append(loader.owner.loadedWidgets.size()).toString());
        if (loader.callback != null)
            XWLib.mainHandler.post(loader.callback);
    }
}
