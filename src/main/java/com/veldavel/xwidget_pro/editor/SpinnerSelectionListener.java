/*
 * Copies the parent name picked in the add-object dialog's spinner into the dialog, reading the
 * spinner itself rather than the callback arguments.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final AddObjectDialog dialog;
    final Spinner spinner;

    SpinnerSelectionListener(AddObjectDialog addDialog, Spinner targetSpinner) {
        dialog = addDialog;
        spinner = targetSpinner;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Kept in parentName; AddObjectConfirmListener looks it up only when objectType is 1.
        dialog.parentName = (String) spinner.getSelectedItem();
    }

    /**
     * An empty selection keeps the last parentName instead of clearing it.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
