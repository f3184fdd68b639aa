package com.veldavel.xwidget_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavel.xwidget_pro.app.LocalWidgetCache;

/**
 * Registered by XWConfigActivity while it lives: an installed widget, a reloaded widget or a
 * changed package drops the local list cache, then the local list is loaded again.
 */
class PackageChangeReceiver extends BroadcastReceiver {

	final XWConfigActivity activity;

	PackageChangeReceiver(final XWConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LocalWidgetCache.clearCacheAsync(new ReloadDelegateRunnable(this));
	}
}
