/*
 * Runs one refresh of its BaseCore on a worker thread, pausing the core's timer during the refresh
 * and starting it again afterwards.
 */
package com.veldavel.xwidget_pro.core;

import android.os.Looper;

class StartupThread extends Thread {
	final BaseCore owner;

	StartupThread(BaseCore owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		Looper.prepare();
		// An exception ends the sequence early, so suspended can stay true.
		try {
			owner.suspended = true;
			owner.stopTimer();
			owner.lastUpdate = System.currentTimeMillis();
			owner.onDataChanged();
			owner.onUpdateComplete();
			owner.loading = false;
			owner.postUpdate(10);
			owner.startTimerIfEnabled();
			owner.suspended = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
