package com.veldavel.xwidget_pro.core;

import android.content.Intent;
import android.content.IntentFilter;

import com.veldavel.xwidget_pro.app.AbstractWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery core (batteryCore). AppEventReceiver keeps the static level and charging state from the
 * battery and power broadcasts and calls refreshAll2; until the first broadcast arrives (present)
 * the core reads the sticky battery status itself.
 */
public class BatteryCore extends BaseCore {
	/**
	 * Battery level in percent.
	 */
	public static int level = 0;
	/**
	 * True until the charging status has been read from a battery broadcast.
	 */
	public static boolean present = true;
	/**
	 * True while the device is charging (on external power).
	 */
	public static boolean offline = false;

	private static List instances2 = new ArrayList();

	public BatteryCore(AbstractWidget app) {
		super(app);
		synchronized (instances2) {
			instances2.add(this);
		}
	}

	/**
	 * Refreshes every battery core.
	 */
	public static void refreshAll2() {
		Object[] cores;
		synchronized (instances2) {
			cores = instances2.toArray();
		}
		for (int i = 0; i < cores.length; i++)
			((BatteryCore) cores[i]).refreshNow();
	}

	@Override
	public void onDataChanged() {
		if (app == null)
			return;
		if (present) {
			// No battery broadcast yet: the sticky one holds the current state.
			Intent intent = app.getContext().getApplicationContext()
					.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (intent != null) {
				present = false;
				level = intent.getIntExtra("level", level);
				int status = intent.getIntExtra("status", 1);
				// Status 2 is charging and 5 is full; both count as charging.
				offline = status == 2 || status == 5;
			}
		}
		int tenth = level / 10;
		setProperty("level", level);
		setProperty("Percent", level);
		setProperty("Tenth", tenth);
		setProperty("charging", offline);
		setProperty("status", offline ? "charging" : "discharging");
	}

	@Override
	public void destroy() {
		super.destroy();
		synchronized (instances2) {
			instances2.remove(this);
		}
	}

	@Override
	public String getTagName() {
		return "batteryCore";
	}
}
