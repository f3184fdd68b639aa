/*
 * Dialog click listener whose only action is to close the dialog it is attached to.
 */
package com.veldavel.xwidget_pro.app;

import android.content.DialogInterface;

/**
 * OnClickListener dismiss dialog
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
