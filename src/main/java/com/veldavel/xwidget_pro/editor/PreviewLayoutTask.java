/*
 * Runnable that gives the preview the root area beside the property panel; for example, a root
 * width of 1280 minus a panel of 400 gives an 880-pixel-wide viewport.
 */
package com.veldavel.xwidget_pro.editor;

class PreviewLayoutTask implements Runnable {
	PreviewLayoutTask(XWidgetEditorFragment owner) {
		this.owner = owner;
	}
	final XWidgetEditorFragment owner;
	@Override
    public void run() {
		owner.previewView.setViewport(0, 0, owner.editorRootLayout.getWidth() - owner.propLayout.getWidth(), owner.editorRootLayout.getHeight());
    }
}
