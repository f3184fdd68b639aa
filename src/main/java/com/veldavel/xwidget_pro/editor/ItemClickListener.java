package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final AddObjectDialog dialog;
    final IconTextAdapter adapter;

    ItemClickListener(AddObjectDialog addDialog, IconTextAdapter iconAdapter) {
        dialog = addDialog;
        adapter = iconAdapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        adapter.setSelectedIndex(position);
        dialog.typeName = adapter.getText(position);
        // Suggests a unique name only while objectName is null or empty; otherwise the name field
        // is left as typed.
        if (dialog.objectName == null || dialog.objectName.length() == 0)
            dialog.nameField.setText(ObjectEditor.generateUniqueName(dialog.typeName));
    }
}
