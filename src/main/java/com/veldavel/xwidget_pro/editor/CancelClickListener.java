/*
 * Dialog button listener that cancels the add-object dialog it was built with, whichever button
 * fired.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AddObjectDialog dialog;

    CancelClickListener(AddObjectDialog addDialog) {
        dialog = addDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.cancel();
    }
}
