package com.veldavel.xwidget_pro.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.core.location.TrafficMonitor;

import java.text.DecimalFormat;

/**
 * Network monitor core (netMonitorCore): download and upload speed of the whole device, averaged
 * since the previous update, and the type of the active network ("" when offline).
 */
public class NetMonitorCore extends EventCore {

	public NetMonitorCore(AbstractWidget app) {
		super(app);
	}

	/**
	 * Bytes per second as text, e.g. 512 gives "512B/s" and 153600 gives "150.0KB/s".
	 */
	static String formatSpeed(long bytesPerSecond) {
		if (bytesPerSecond < 1024)
			return bytesPerSecond + "B/s";
		if (bytesPerSecond < 1024 * 1024)
			return new DecimalFormat("0.0").format(bytesPerSecond / 1024f) + "KB/s";
		return new DecimalFormat("0.0").format(bytesPerSecond / 1024f / 1024f) + "MB/s";
	}

	@Override
	public void onDataChanged() {
		if (app == null)
			return;
		long rx = TrafficMonitor.getRxSpeed();
		long tx = TrafficMonitor.getTxSpeed();
		// -1 means the device gives no traffic figures.
		if (rx < 0)
			rx = 0;
		if (tx < 0)
			tx = 0;
		setProperty("RxBytes", rx);
		setProperty("TxBytes", tx);
		setProperty("RxSpeed", formatSpeed(rx));
		setProperty("TxSpeed", formatSpeed(tx));
		ConnectivityManager cm = (ConnectivityManager) app.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		setProperty("NetType", info != null && info.isConnected() ? info.getTypeName() : "");
	}

	@Override
	public String getTagName() {
		return "netMonitorCore";
	}
}
