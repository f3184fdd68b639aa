package com.veldavel.xwidget_pro.app;

import android.content.DialogInterface;

import com.veldavel.xwidget_pro.XWLib;

/**
 * OnClickListener that dismisses the dialog, deletes the widget and posts the Runnable if the deletion succeeded
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final WidgetInfo checker;
    private final Runnable onConfirm;
    ConfirmClickListener(WidgetInfo checker, Runnable onConfirm) {
        this.checker = checker;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed before deleting, so the dialog closes even when deletion fails.
        dialog.dismiss();
        WidgetManager wm = WidgetManager.getInstance();
        if (wm.deleteWidget(checker)) {
            XWLib.notifyWidgetsChanged();
            // Posted rather than run, so onConfirm runs after this click returns and only when
            // deletion succeeded.
            XWLib.mainHandler.post(onConfirm);
        }
    }

}
