/*
 * Sets the preview viewport from origin 0,0 to the root layout's width and its height minus the
 * property panel's height.
 */
package com.veldavel.xwidget_pro.editor;

class LayoutRunnable implements Runnable {
    final XWidgetEditorFragment owner;

    LayoutRunnable(XWidgetEditorFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.previewView.setViewport(0, 0, owner.editorRootLayout.getWidth(),
                owner.editorRootLayout.getHeight() - owner.propLayout.getHeight());
    }
}
