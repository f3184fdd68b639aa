/*
 * Deletes the cached widget list file on its own thread, then posts the optional callback to
 * XWLib.mainHandler.
 */
package com.veldavel.xwidget_pro.app;

import com.veldavel.xwidget_pro.XWLib;

import java.io.File;

final class CacheDeleteThread extends Thread {
    final Runnable onDone;

    CacheDeleteThread(Runnable onDone) {
        this.onDone = onDone;
    }

    @Override
    public void run() {
        new File(XWLib.getWidgetsDirectory(), ".widgets").delete();
        // A null callback skips only the post; the delete still runs.
        if (onDone != null)
            XWLib.mainHandler.post(onDone);
    }
}
