/*
 * Keeps an image preview in step with a size spinner: on each selection the same source bitmap is
 * rescaled by the editor manager's scaleToIcon to the selected size and shown.
 */
package com.veldavel.xwidget_pro.editor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

class SpinnerPreviewListener implements AdapterView.OnItemSelectedListener {
    final XWidgetEditorFragment owner;
    final ImageView preview;
    final Bitmap bitmap;
    final Spinner spinner;

    SpinnerPreviewListener(XWidgetEditorFragment fragment, ImageView imageView, Bitmap sourceBitmap, Spinner sizeSpinner) {
        this.owner = fragment;
        this.preview = imageView;
        this.bitmap = sourceBitmap;
        this.spinner = sizeSpinner;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The selected item is cast to String, so the spinner must hold String entries.
        this.preview.setImageBitmap(this.owner.editorManager.scaleToIcon(this.bitmap, (String)this.spinner.getSelectedItem()));
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
