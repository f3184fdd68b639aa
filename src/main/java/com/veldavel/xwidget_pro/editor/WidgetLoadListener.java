/*
 * Keeps the fragment in step with the editor widget's load lifecycle. Start refreshes the tree and
 * preview, a ready bitmap is drawn, errors appear in the preview, a finished load fills the widget
 * panel, and cancellation clears the editor state.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.XWidgetListener;
import com.veldavel.xwidget_pro.app.XmlElement;

/**
 * Updates the editor on widget loading events.
 */
class WidgetLoadListener implements XWidgetListener {
	
	WidgetLoadListener(XWidgetEditorFragment owner) {
		this.owner = owner;
	}
	
	final XWidgetEditorFragment owner;

	@Override
	public void onStart(AbstractWidget widget) {
		widget.enabled = true;
		owner.treeAdapter.refresh();
		
		// The progress dialog closes as soon as loading starts, before onLoaded is reported.
		owner.progressDialog.dismiss();
		
		owner.controller.selectObject((XmlElement)null);

		owner.resizePreview();

		XWLib.getInstance();
		// A second preview refresh runs one second later through DelayedRefreshTask.
		XWLib.mainHandler.postDelayed(new DelayedRefreshTask(this), 1000);
	}

	@Override
	public void onBitmapReady(AbstractWidget widget, android.graphics.Bitmap bitmap) {
		//show the static bitmap.
		owner.previewView.setBitmap(bitmap);
		owner.previewView.requestRedraw(1);
	}
	
	@Override
	public void onError(AbstractWidget widget, Exception e) {
		owner.previewView.setError(e);

		// Even on error, the editor layout replaces the welcome screen so that the error shown in
		// the preview is visible.
		owner.findView(R.id.welcome_layout).setVisibility(View.GONE);
		owner.findView(R.id.editor_root_layout).setVisibility(View.VISIBLE);
		
		owner.updateMenuItems();
	}
	
	@Override
	public void onLoaded(AbstractWidget widget) {
		widget.showGuides = true;
		owner.previewView.clearSelection();
		
		owner.widgetAdapter.setSource(widget);
		owner.setLoadingState(false);
		owner.viewPager.setCurrentItem(0);
		owner.folderName = widget.getFolderName();
		
		owner.updateMenuItems();
		// When busy is set, the info dialog is shown once and busy is then reset, so later loads
		// skip it.
		if (owner.busy) {
			owner.showWidgetInfoDialog();
			owner.busy = false;
		}
	}
	
	@Override
	public void onCancelled(AbstractWidget widget) {
		// Unloads the preview, forgets the folder, empties the tree and clears the selection
		// before the loading state is restored.
		owner.previewView.unloadWidget();
		owner.folderName = null;
		owner.treeAdapter.clear();
		owner.controller.selectObject((XmlElement)null);
		owner.setLoadingState(true);
		owner.updateMenuItems();
	}
}
