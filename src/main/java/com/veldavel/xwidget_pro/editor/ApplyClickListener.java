package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class ApplyClickListener implements DialogInterface.OnClickListener {
    final XWidgetEditorFragment owner;

    ApplyClickListener(XWidgetEditorFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only copies guidesWereShown into showGuides; nothing is saved from this button.
        this.owner.editorManager.getXWidget().showGuides = this.owner.guidesWereShown;
    }
}
