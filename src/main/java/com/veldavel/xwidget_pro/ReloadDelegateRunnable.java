/*
 * Makes the receiver's config activity reload its selected tab when run.
 */
package com.veldavel.xwidget_pro;

class ReloadDelegateRunnable implements Runnable {
	final PackageChangeReceiver owner;
	
	ReloadDelegateRunnable(final PackageChangeReceiver owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.activity.loadSelectedTab();
	}
}
