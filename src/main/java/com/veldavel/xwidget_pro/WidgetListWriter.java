/*
 * Collects the names of folders under XWidget/Widgets on external storage that contain widget.xwl.
 * It writes them, each followed by |, to XWidget/Cache/widgetlist.txt. Any exception is printed
 * and swallowed.
 */
package com.veldavel.xwidget_pro;

import android.os.Environment;

import com.veldavel.xwidget_pro.util.FileUtil;

import java.io.File;

final class WidgetListWriter implements Runnable {
    
    @Override
    public void run() {
        try { 
            String txt = "";
            final File root = new File(Environment.getExternalStorageDirectory().getPath() + "/XWidget/Widgets/");
            if (!root.isDirectory()) return;
            final File[] children = root.listFiles();
            for (final File child : children) {
                if (child.isDirectory()) {
                    final String p = child.getName();
                    final File wroot = new File(child.getPath() + "/widget.xwl");
                    if (wroot.exists()) txt += p + "|";
                }
            }
            // For example, folder A with widget.xwl and folder B without it give A|. When no
            // folder qualifies nothing is written, so any earlier file stays as it was.
            if (!"".equals(txt)) FileUtil.writeText(txt, Environment.getExternalStorageDirectory().getPath() + "/XWidget/Cache/", "widgetlist.txt");
        } catch (Exception e) { e.printStackTrace(); }
    }
}
