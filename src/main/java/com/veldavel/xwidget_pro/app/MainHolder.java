package com.veldavel.xwidget_pro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the gallery for widget installs, reloads and package changes: it clears the local
 * widget cache and then refreshes the gallery's local list.
 */
class MainHolder extends BroadcastReceiver {
	final XWMainActivity activity;

	MainHolder(XWMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LocalWidgetCache.clearCacheAsync(new OuterRefreshRunnable(this));
	}
}
