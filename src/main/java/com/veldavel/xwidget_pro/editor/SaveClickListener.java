/*
 * Save-button listener: it copies the fragment's guidesWereShown back into the widget's
 * showGuides, then starts a SaveThread that writes the bitmap at the size chosen in the spinner.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Spinner;

class SaveClickListener implements DialogInterface.OnClickListener {
    final XWidgetEditorFragment owner;
    final Bitmap bitmap;
    final Spinner spinner;

    SaveClickListener(XWidgetEditorFragment fragment, Bitmap sourceBitmap, Spinner sizeSpinner) {
        this.owner = fragment;
        this.bitmap = sourceBitmap;
        this.spinner = sizeSpinner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.owner.editorManager.getXWidget().showGuides = this.owner.guidesWereShown;
        (new SaveThread(this)).start();
    }
}
