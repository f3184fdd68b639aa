/*
 * Runnable that exports the current widget and posts the returned path to the main handler, where
 * ExportResultTask treats null as failure.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.XWLib;

class PackageExportTask implements Runnable {

		PackageExportTask(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
		@Override
		public void run() {
			//write new package.
			final String file = owner.editorManager.exportXWidget();
			XWLib.getInstance();
			XWLib.mainHandler.post(new ExportResultTask(this, file));
		}
	}
