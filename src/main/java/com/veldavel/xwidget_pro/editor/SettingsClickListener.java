/*
 * Confirm listener for the widget settings dialog: it copies each text field and the category
 * choice into the given AbstractWidget, marks the editor manager modified, calls save(1) and
 * dismisses the dialog.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.veldavel.xwidget_pro.app.AbstractWidget;

class SettingsClickListener implements DialogInterface.OnClickListener {
    final AbstractWidget widget;
    final XWidgetEditorFragment owner;
    final EditText nameField;
    final EditText versionField;
    final EditText authorContactField;
    final EditText authorNameField;
    final EditText portAuthorNameField;
    final EditText portAuthorContactField;
    final EditText descriptionField;
    final EditText updateLogField;
    /**
     * Read by position, so the order of the spinner entries fixes the stored category numbers.
     */
    final Spinner categorySpinner;

    /**
     * The field views themselves are held, so their text is read when the button is clicked, not
     * when the dialog is built.
     */
    SettingsClickListener(XWidgetEditorFragment editorFragment, AbstractWidget widgetSettings,
                          EditText name, EditText version, EditText authorContact, EditText authorName,
                          EditText portAuthorName, EditText portAuthorContact, EditText description,
                          EditText updateLog, Spinner category) {
        owner = editorFragment;
        widget = widgetSettings;
        nameField = name;
        versionField = version;
        authorContactField = authorContact;
        authorNameField = authorName;
        portAuthorNameField = portAuthorName;
        portAuthorContactField = portAuthorContact;
        descriptionField = description;
        updateLogField = updateLog;
        categorySpinner = category;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each field's text goes in as typed; an empty field passes an empty string, never null.
        widget.setName(nameField.getText().toString());
        widget.setVersion(versionField.getText().toString());
        widget.setAuthorContact(authorContactField.getText().toString());
        widget.setAuthorName(authorNameField.getText().toString());
        widget.setPortAuthorName(portAuthorNameField.getText().toString());
        widget.setPortAuthorContact(portAuthorContactField.getText().toString());
        widget.setDescription(descriptionField.getText().toString());
        widget.setUpdateLog(updateLogField.getText().toString());
        // Category is one-based: the first spinner entry stores 1, the third stores 3.
        widget.setCategory(categorySpinner.getSelectedItemPosition() + 1);
        // The modified flag is set before save is called, and the dialog is dismissed only after
        // save returns.
        owner.editorManager.setModified(true);
        owner.editorManager.save(1);
        dialog.dismiss();
    }
}
