/*
 * The item for moving into the parent is hidden each time the menu is built. When a row position
 * is reported, that tree element becomes the controller's selection and supplies the menu title.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.app.XmlElement;

/**
 * Builds the context menu of the object tree from the xml menu resource.
 *
 */
class ContextMenuListener implements View.OnCreateContextMenuListener {

	ContextMenuListener(XWidgetEditorFragment owner) {
		this.owner = owner;
	}
	final XWidgetEditorFragment owner;
	
	@Override public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		owner.getActivity().getMenuInflater().inflate(R.menu.editor_xobject_menu, menu);
        //update specific menu items.
		menu.findItem(R.id.menu_move_into_parent).setVisible(false);
        
        // The cast assumes the menu comes from an adapter view. A null info or a negative position
        // leaves the header title unset and the selection unchanged.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info != null && info.position >= 0) {
        	//update title
            owner.controller.selectObject((XmlElement)owner.treeAdapter.getItem(info.position));
            // The title is read back from the controller, so it shows whatever selectObject
            // actually selected.
            menu.setHeaderTitle(owner.controller.getSelected().getName());
        }
	}
	
}
