package com.veldavel.xwidget_pro.editor;

import java.util.TimerTask;

/** Periodically saves the xul source unless auto save is suspended. */
class AutoSaveTask extends TimerTask{
	final EditorManager manager;

	AutoSaveTask(EditorManager aThis) {
		manager = aThis;
	}

	@Override
	public void run() {
		// Runs on the timer thread. save(2) writes the xul source only and does nothing when
		// needsSave is false.
		if(manager.skipAutoSave){
			return;
		}
		manager.save(2);
	}
}
