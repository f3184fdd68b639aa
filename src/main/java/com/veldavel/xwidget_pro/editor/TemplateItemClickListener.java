/*
 * Handles taps in the template grid by selecting the tapped template, refreshing the menu items
 * and showing the template's folder name.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.app.WidgetInfo;

class TemplateItemClickListener implements AdapterView.OnItemClickListener {

		TemplateItemClickListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final WidgetInfo info = owner.templateAdapter.getItemAt(position);
			// The folder label depends on selectedPosition as it stands after selectItem, and is
			// cleared whenever that position is negative.
			owner.templateAdapter.selectItem(position, view);
			owner.updateMenuItems();
			((TextView)owner.findView(R.id.text_template_folder)).setText(owner.templateAdapter.selectedPosition >= 0 ? info.folderName : "");
		}
	}
