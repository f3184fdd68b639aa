package com.veldavel.xwidget_pro;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps home-screen widgets alive. While it runs, an AppEventReceiver registered here gets the
 * broadcasts that only a receiver registered at run time can get: screen on/off, time tick,
 * battery and connectivity changes (the sticky battery and connectivity broadcasts arrive once at
 * registration, which BatteryCore.awaitingFirstBroadcast and XWLib.connectivitySeen expect). AppEventReceiver's other
 * actions reach it through the manifest. Started again and again (by XWLib, the widget providers,
 * unlocking); the receiver is registered once, when the service is created.
 */
public class XWidgetService extends Service {
	private AppEventReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new AppEventReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
		XWLib.serviceRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		XWLib.serviceRunning = false;
		super.onDestroy();
	}
}
