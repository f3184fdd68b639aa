/*
 * Handles the choice made in a widget's option dialog: item 0 asks to confirm deletion, item 1
 * opens the editor for label, and any other index does nothing.
 */
package com.veldavel.xwidget_pro.app;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.editor.EditorManager;

class WidgetDialogListener implements DialogInterface.OnClickListener {
    final XWMainActivity activity;
    final WidgetInfo info;
    /**
     * The adapter row that ActionRunnable deletes.
     */
    final int position;
    final String label;

    WidgetDialogListener(XWMainActivity activity, WidgetInfo info, int position, String label) {
        this.activity = activity;
        this.info = info;
        this.position = position;
        this.label = label;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case 0:
                XWMainActivity.showDeleteDialog(this.activity, this.info, new ActionRunnable(this));
                break;
            case 1:
                EditorManager.openEditor(this.activity, this.label);
        }

    }
}
