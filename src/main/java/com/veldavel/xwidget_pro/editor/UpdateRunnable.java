/*
 * Sets the fragment's busy flag before asking it to open the widget with the stored name.
 */
package com.veldavel.xwidget_pro.editor;

class UpdateRunnable implements Runnable {
    final XWidgetEditorFragment owner;
    final String name;

    UpdateRunnable(XWidgetEditorFragment fragment, String widgetName) {
        owner = fragment;
        name = widgetName;
    }

    @Override
    public void run() {
        owner.busy = true;
        owner.openWidget(name);
    }
}
