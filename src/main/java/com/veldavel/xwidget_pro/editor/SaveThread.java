/*
 * Runs the bitmap save off the clicking thread and posts a toast naming the spinner's selected
 * size, only when saveBitmap returns true.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.XWLib;

class SaveThread extends Thread {
    final SaveClickListener parent;

    SaveThread(SaveClickListener clickListener) {
        this.parent = clickListener;
    }

    @Override
    public void run() {
        if (this.parent.owner.editorManager.saveBitmap(this.parent.bitmap, this.parent.spinner.getSelectedItem().toString())) {
            XWLib.postToast(this.parent.spinner.getSelectedItem().toString() + " Saved");
        }

    }
}
