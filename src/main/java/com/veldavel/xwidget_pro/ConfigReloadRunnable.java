/*
 * Makes the config activity reload whichever tab is selected.
 */
package com.veldavel.xwidget_pro;

class ConfigReloadRunnable implements Runnable {

	final XWConfigActivity activity;
	
	ConfigReloadRunnable(final XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadSelectedTab();
	}

}
