package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.veldavel.xwidget_pro.app.AbstractWidget;

/**
 * Copies every settings dialog field into the widget, marks it modified and saves.
 */
class SettingsClickListener implements DialogInterface.OnClickListener {
    final AbstractWidget settings;
    final XWidgetEditorFragment owner;
    final EditText nameField;
    final EditText iconField;
    final EditText scriptField;
    final EditText folderField;
    final EditText categoryField;
    final EditText descriptionField;
    final EditText labelField;
    final EditText previewField;
    final Spinner alignSpinner;

    SettingsClickListener(XWidgetEditorFragment editorFragment, AbstractWidget widgetSettings,
                          EditText name, EditText icon, EditText script, EditText folder,
                          EditText category, EditText description, EditText label,
                          EditText preview, Spinner align) {
        owner = editorFragment;
        settings = widgetSettings;
        nameField = name;
        iconField = icon;
        scriptField = script;
        folderField = folder;
        categoryField = category;
        descriptionField = description;
        labelField = label;
        previewField = preview;
        alignSpinner = align;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Fields are stored exactly as typed, empty strings included; nothing is trimmed or
        // checked.
        settings.setName(nameField.getText().toString());
        settings.setVersion(iconField.getText().toString());
        settings.setAuthorContact(scriptField.getText().toString());
        settings.setAuthorName(folderField.getText().toString());
        settings.setPortAuthorName(categoryField.getText().toString());
        settings.setPortAuthorContact(descriptionField.getText().toString());
        settings.setDescription(labelField.getText().toString());
        settings.setUpdateLog(previewField.getText().toString());
        // Align is one-based: the first spinner entry stores 1, the third stores 3.
        settings.setCategory(alignSpinner.getSelectedItemPosition() + 1);
        // The modified flag is raised before save(1), and the dialog closes only once that call
        // returns.
        owner.editorManager.setModified(true);
        owner.editorManager.save(1);
        dialog.dismiss();
    }
}
