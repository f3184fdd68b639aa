/*
 * Main-thread runnable posted by BaseCore.postUpdate. Mode 1 refreshes the core, 10 re-renders its
 * children, 11 updates its loading indicators, and any other mode does nothing.
 */
package com.veldavel.xwidget_pro.core;

class UpdateModeTask implements Runnable {
	final BaseCore owner;
	final int mode;

	UpdateModeTask(BaseCore owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public void run() {
		if (this.mode == 1)
			this.owner.refreshNow();
		else if (this.mode == 10)
			this.owner.refreshChildren();
		else if (this.mode == 11)
			this.owner.refreshLoadingChildren();
	}
}
