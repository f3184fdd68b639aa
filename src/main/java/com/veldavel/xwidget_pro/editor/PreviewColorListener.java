package com.veldavel.xwidget_pro.editor;

class PreviewColorListener implements ColorListener {
 
	/**
	 * Colour picker listener that ignores live changes and sets the preview's background to the
	 * colour finally chosen.
	 */
	PreviewColorListener(XWidgetEditorFragment owner) {
		this.owner = owner;
	}
	final XWidgetEditorFragment owner;

	@Override
    public void onColorChanged(int color) {
    }
 
	@Override
    public void onColorSelected(int color) {
        owner.previewView.setPreviewBgColor(color);
    }
}
