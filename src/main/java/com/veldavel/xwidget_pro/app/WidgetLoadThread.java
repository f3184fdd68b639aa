/*
 * Loads widget definitions for a range of the owner's cache entries on a separate thread. For each
 * index in [startIndex, endIndex) it parses widget.xwl in the entry's folder and keeps non-null
 * results tagged with folder name and modification time. It then hands the batch to a
 * LoadResultTask on mainHandler, which appends the results to owner.loadedWidgets and posts the
 * callback.
 */
package com.veldavel.xwidget_pro.app;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.util.WidgetXmlLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * used by loadRange(int, int, java.lang.Runnable)
 *
 */
class WidgetLoadThread extends Thread {
    final Runnable callback;

    final int endIndex;

    final LocalWidgetCache owner;

    final int startIndex;

    WidgetLoadThread(LocalWidgetCache localWidgetCache, int i, int j, Runnable runnable) {
        owner = localWidgetCache;
        startIndex = i;
        endIndex = j;
        callback = runnable;
    }

    @Override
    public void run() {
        int max;
        int i;
        List loadedInThread;
        max = endIndex;
        i = startIndex;
        loadedInThread = new ArrayList();

        // endIndex must not exceed owner.cacheEntries.size(); an empty range still posts an empty
        // list.
        while (i < max) {
            File projectFile;
            WidgetInfo w;
            projectFile = new File(XWLib.getWidgetsDirectory(), ((Object[]) owner.cacheEntries.get(i))[0].toString());
            w = WidgetXmlLoader.loadWidgetFromFile(projectFile.getAbsolutePath() + "/widget.xwl");
            if (w != null) {
                w.modifiedTime = projectFile.lastModified();
                w.folderName = ((Object[]) owner.cacheEntries.get(i))[0].toString();
                loadedInThread.add(w);
            }
            i++;
        }

        XWLib.mainHandler.post(new LoadResultTask(this, loadedInThread));
    }

}
