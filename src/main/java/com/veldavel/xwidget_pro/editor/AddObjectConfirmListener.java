/*
 * Confirm-button listener for the add-object dialog: if its message view shows any text, only an
 * invalid-name toast appears; otherwise the typed name is stored and the dialog's settings add an
 * object of the selected type.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;
import android.widget.Toast;

import com.veldavel.xwidget_pro.R;

class AddObjectConfirmListener implements DialogInterface.OnClickListener {
    final AddObjectDialog dialog;

    AddObjectConfirmListener(AddObjectDialog addDialog) {
        dialog = addDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any text here blocks adding, whatever the name field holds.
        if (dialog.messageView.getText().length() > 0) {
            Toast.makeText(dialog.getContext(), R.string.msg_invalidate_name, Toast.LENGTH_SHORT).show();
        } else {
            // Once objectName is non-empty, ItemClickListener no longer overwrites the name field.
            dialog.objectName = dialog.nameField.getText().toString();
            dialog.settings.addObject(dialog.objectName, dialog.typeName,
                    dialog.objectType == 1 ? dialog.appManager.getItem(dialog.parentName) : null);
        }
    }
}
