/*
 * Runs on the main thread after a template copy. It saves the widget info only (mode 1) and passes
 * the creation callback on.
 */
package com.veldavel.xwidget_pro.editor;

class SaveRunnable implements Runnable {
	final TemplateCopyThread copyTask;

	SaveRunnable(TemplateCopyThread copyThread) {
		copyTask = copyThread;
	}

	@Override
	public void run() {
		copyTask.manager.saveWithCallback(1, copyTask.callback);
	}
}
