/*
 * Button listener that finishes the activity hosting the editor fragment, without saving anything
 * first.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final XWidgetEditorFragment owner;

    FinishClickListener(XWidgetEditorFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }
}
