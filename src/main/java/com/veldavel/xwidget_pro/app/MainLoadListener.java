/*
 * Reacts to loading of the local file list: it shows the footer when loading starts, hides it on
 * progress, and refreshes the counter in both cases.
 */
package com.veldavel.xwidget_pro.app;

import android.util.Log;

import com.veldavel.xwidget_pro.adapter.FileListListener;

class MainLoadListener implements FileListListener {
    final XWMainActivity activity;

    MainLoadListener(XWMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setLoading(boolean loading) {
        if(loading) {
            // 0 is View.VISIBLE; setLoading(false) leaves the footer as it is, and only onProgress
            // hides it.
            this.activity.localFooter.setVisibility(0);
        }

        this.activity.updateCounter();
    }

    @Override
    public void onProgress(boolean hasMore, int loaded, int total) {
        this.activity.localFooter.setVisibility(8);
        Log.e("XWMainActivity", "hasMore=" + hasMore + ",loaded=" + loaded);
        this.activity.updateCounter();
    }
}
