/*
 * Handles the positive button of the create dialog in WidgetFilesFragment. It reads the typed
 * name, then asks the fragment's adapter to create a file or a folder, depending on the menu item
 * that opened the dialog.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.veldavel.xwidget_pro.R;

class CreateFileClickListener implements DialogInterface.OnClickListener {
  final WidgetFilesFragment fragment;
  final EditText nameInput;
  final MenuItem menuItem;
  

  CreateFileClickListener(WidgetFilesFragment fragment,EditText nameInput, MenuItem menuItem) {
    this.fragment = fragment;
    this.nameInput = nameInput;
    this.menuItem = menuItem;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    String fileName = nameInput.getText().toString();
    // An empty name stops here with a toast, so nothing is created and the delete action and click
    // mode stay unchanged.
    if (fileName.length() == 0) {
      Toast.makeText(fragment.getContext(), R.string.msg_create_file_no_name, Toast.LENGTH_SHORT).show();
      return;
    }
    // menu item 1 creates a file, anything else a folder
    boolean result = menuItem.getItemId() == 1 ? fragment.adapter.createFile(fileName) 
        : fragment.adapter.createDirectory(fileName);
    // The delete action is hidden and click mode is reset to 0 even if creation failed; the list
    // is reloaded only when the adapter reports success.
    fragment.menu.findItem(R.id.action_file_delete).setVisible(false);
    fragment.adapter.setClickMode(0);
    if (result) {
      fragment.adapter.reload();
    }
  }
}
