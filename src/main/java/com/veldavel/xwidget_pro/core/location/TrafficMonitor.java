/*
 * Estimates send and receive rates in bytes per second from TrafficStats totals, keeping the last
 * sample in static fields shared by all callers.
 */
package com.veldavel.xwidget_pro.core.location;

import android.annotation.SuppressLint;
import android.net.TrafficStats;
import android.os.Build;

@SuppressLint("NewApi")
public class TrafficMonitor {
	private static long lastTxTotal = -1;
	private static long lastRxTotal = -1;
	private static long lastTxTime;
	private static long lastRxTime;

	public static long txBytesPerSecond, rxBytesPerSecond;

	static {
		// The first sample is taken when the class loads, so the first real call can already
		// return a rate.
		initCounters();
	}

	public static long getRxSpeed() {
		if (Build.VERSION.SDK_INT < 8)
			return -1;
		long now = System.currentTimeMillis();
		// Calls within 500 ms of the last sample return the cached rate, which also keeps the
		// divisor at 500 or more.
		if (now - lastRxTime < 500)
			return rxBytesPerSecond;
		if (lastRxTotal > -1) {
			// Example: 60000 new bytes over 1500 ms gives 1000 * 60000 / 1500 = 40000 bytes per
			// second.
			rxBytesPerSecond = 1000 * (TrafficStats.getTotalRxBytes() - lastRxTotal) / (now - lastRxTime);
		}
		lastRxTotal = TrafficStats.getTotalRxBytes();
		lastRxTime = now;
		return rxBytesPerSecond;
	}

	public static long getTxSpeed() {
		if (Build.VERSION.SDK_INT < 8)
			return -1;
		long now = System.currentTimeMillis();
		if (now - lastTxTime < 500)
			return txBytesPerSecond;
		if (lastTxTotal > -1) {
			txBytesPerSecond = 1000 * (TrafficStats.getTotalTxBytes() - lastTxTotal) / (now - lastTxTime);
		}
		lastTxTotal = TrafficStats.getTotalTxBytes();
		lastTxTime = now;
		return txBytesPerSecond;
	}

	public static void initCounters() {
		TrafficMonitor.getRxSpeed();
		TrafficMonitor.getTxSpeed();
	}
}
