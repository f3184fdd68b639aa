package com.veldavel.xwidget_pro.core;

import android.content.Intent;
import android.content.IntentFilter;

import com.veldavel.xwidget_pro.app.AbstractWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery core (batteryCore). AppEventReceiver keeps the static level and charging state from the
 * battery and power broadcasts and calls refreshBatteryCores; until the first broadcast arrives
 * (awaitingFirstBroadcast) the core reads the sticky battery status itself.
 */
public class BatteryCore extends BaseCore {
	/**
	 * Battery level in percent.
	 */
	public static int level = 0;
	/**
	 * True until the charging status has been read from a battery broadcast.
	 */
	public static boolean awaitingFirstBroadcast = true;
	/**
	 * True while the device is charging (on external power).
	 */
	public static boolean charging = false;

	private static List batteryCores = new ArrayList();

	public BatteryCore(AbstractWidget app) {
		super(app);
		synchronized (batteryCores) {
			batteryCores.add(this);
		}
	}

	/**
	 * Refreshes every battery core.
	 */
	public static void refreshBatteryCores() {
		Object[] cores;
		synchronized (batteryCores) {
			cores = batteryCores.toArray();
		}
		for (int i = 0; i < cores.length; i++)
			((BatteryCore) cores[i]).refreshNow();
	}

	@Override
	public void onDataChanged() {
		if (app == null)
			return;
		if (awaitingFirstBroadcast) {
			// No battery broadcast yet: the sticky one holds the current state.
			Intent intent = app.getContext().getApplicationContext()
					.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (intent != null) {
				awaitingFirstBroadcast = false;
				level = intent.getIntExtra("level", level);
				int status = intent.getIntExtra("status", 1);
				// Status 2 is charging and 5 is full; both count as charging.
				charging = status == 2 || status == 5;
			}
		}
		int tenth = level / 10;
		setProperty("level", level);
		setProperty("Percent", level);
		setProperty("Tenth", tenth);
		setProperty("charging", charging);
		setProperty("status", charging ? "charging" : "discharging");
	}

	@Override
	public void destroy() {
		super.destroy();
		synchronized (batteryCores) {
			batteryCores.remove(this);
		}
	}

	@Override
	public String getTagName() {
		return "batteryCore";
	}
}
