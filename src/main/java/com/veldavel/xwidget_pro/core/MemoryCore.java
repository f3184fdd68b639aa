/*
 * Memory data source for the widget. It reads total RAM from /proc/meminfo and available RAM from
 * ActivityManager, works out megabyte, gigabyte and percentage figures, and publishes them under
 * Memory, Phys and Swap names with the same values. The !ClearMemory action zeroes the figures
 * and, after a short delay, kills background processes through MemoryClearTask. The next data pass
 * then reports the megabytes gained in a dialog.
 */
package com.veldavel.xwidget_pro.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.util.StyleUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class MemoryCore extends BaseCore {
	/**
	 * Set by handleAction and cleared by MemoryClearTask; while it is true, onDataChanged
	 * publishes zeros.
	 */
	boolean clearing = false;
	/**
	 * Set when clearing ends, so the next onDataChanged reports the gain once and then resets it.
	 */
	boolean clearDone = false;

	public int totalMemory = 0;
	public int availMemory = 0;
	public int usedMemory = 0;
	public int memoryPercent = 0;
	public int memoryTenth = 0;
	public int availPercent = 0;
	/**
	 * Available megabytes just before clearing, the baseline for the gain report.
	 */
	public int availBeforeClear = 0;
	private String deviceModel = "";

	public MemoryCore(AbstractWidget app) {
		super(app);
		this.deviceModel = Build.MODEL;
	}

	@Override
	public void onDataChanged() {
		if (clearing) {
			this.totalMemory = 0;
			this.availMemory = 0;
			this.usedMemory = 0;
			this.memoryPercent = 0;
			this.memoryTenth = 0;
			this.availPercent = 0;
		} else {
			try {
				// A first line such as "MemTotal: 3906672 kB" splits into three tokens, and
				// 3906672 / 1024 gives 3815 MB; after a read error the previous total is kept.
				final FileReader fstream = new FileReader("/proc/meminfo");
				final BufferedReader in = new BufferedReader(fstream, 8192);
				final String load = in.readLine();
				in.close();
				String arrayOfString[] = load.split("\\s+");
				this.totalMemory = StyleUtils.parseIntOrZero(arrayOfString[1]) / 1024;//convert to M
			} catch (final IOException iex) {
				// bail out gracefully
			}
			ActivityManager am = (ActivityManager) app.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			// availMem is in bytes, so dividing by 1024 twice gives megabytes.
			this.availMemory = (int) (info.availMem / 1024 / 1024);
			this.usedMemory = this.totalMemory - this.availMemory;
			// With 1900 MB used of 3815, the truncated results are 49 percent used, a tenth of 4
			// and 50 percent available. A tenth below 1 is raised to 1, and a zero total leaves
			// the earlier percentages unchanged.
			if (this.totalMemory > 0) {
				this.memoryPercent = (int) ((float) (this.usedMemory) / this.totalMemory * 100);
				this.memoryTenth = (int) ((float) (this.usedMemory) / this.totalMemory * 10);
				this.availPercent = (int) ((float) (this.availMemory) / this.totalMemory * 100);
				if (this.memoryTenth < 1)
					this.memoryTenth = 1;
			}
		}
		// Megabytes divided by 1024 with one decimal, so 3815 becomes "3.7".
		String total = new DecimalFormat("0.0").format(this.totalMemory / 1024f);
		String avail = new DecimalFormat("0.0").format(this.availMemory / 1024f);
		String used = new DecimalFormat("0.0").format(this.usedMemory / 1024f);
		setProperty("ComputerName", deviceModel);
		setProperty("Percent", this.memoryPercent);
		setProperty("Tenth", this.memoryTenth);
		setProperty("MemoryPercent", this.memoryPercent);
		setProperty("MemoryTenth", this.memoryTenth);
		setProperty("MemoryAvailPercent", this.availPercent);
		setProperty("MemoryTotalG", total); //G为单位
		setProperty("MemoryTotal", this.totalMemory);
		setProperty("MemoryAvailG", avail); //G为单位
		setProperty("MemoryAvail", this.availMemory);
		setProperty("MemoryUsedG", used); //G为单位
		setProperty("MemoryUsed", this.usedMemory);
		
		setProperty("PhysPercent", this.memoryPercent);
		setProperty("PhysTenth", this.memoryTenth);
		setProperty("PhysAvailPercent", this.availPercent);
		setProperty("PhysTotalG", total); //G为单位
		setProperty("PhysTotal", this.totalMemory);
		setProperty("PhysAvailG", avail); //G为单位
		setProperty("PhysAvail", this.availMemory);
		setProperty("PhysUsedG", used); //G为单位
		setProperty("PhysUsed", this.usedMemory);
		
		setProperty("SwapPercent", this.memoryPercent);
		setProperty("SwapTenth", this.memoryTenth);
		setProperty("SwapAvailPercent", this.availPercent);
		setProperty("SwapTotalG", total); //G为单位
		setProperty("SwapTotal", this.totalMemory);
		setProperty("SwapAvailG", avail); //G为单位
		setProperty("SwapAvail", this.availMemory);
		setProperty("SwapUsedG", used); //G为单位
		setProperty("SwapUsed", this.usedMemory);
		if (clearDone) {
			clearDone = false;
			// With 1200 MB available before clearing and 1500 after, the dialog reports 300.
			int possible = this.availMemory - this.availBeforeClear;
			String msg = String.format(this.app.getContext().getString(R.string.memory_cleard_mb, possible));
			XWLib.postDialog(msg);
		}
	}

	/**
	 * For each process whose importance value is at least the foreground level, it kills the
	 * background processes of every package, except this app's own package and the two named
	 * xwidget packages. API level 8 and below uses restartPackage instead.
	 */
	protected void killBackgroundApps(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (null != procs) {
			final int NP = procs.size();
			for (int i = 0; i < NP; i++) {
				ActivityManager.RunningAppProcessInfo pi = procs.get(i);
				String[] pkgList = pi.pkgList;
				if (pi.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (int j = 0; j < pkgList.length; j++) {
						if (!pkgList[j].equals(context.getPackageName()) && !pkgList[j].equals("com.veldavel.xwidget") && !pkgList[j].equals("com.veldavel.xwidget_pro")) {
							if (Build.VERSION.SDK_INT <= 8) {
								am.restartPackage(pkgList[j]);
							} else {
								am.killBackgroundProcesses(pkgList[j]);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean handleAction(Object sender, String eventName) {
		if (this.app == null)
			return false;
		eventName.toLowerCase();
		// Only "!ClearMemory", matched exactly, is handled; any other event returns false.
		if ("!ClearMemory".equals(eventName)) {
			this.availBeforeClear = this.availMemory;
			this.clearing = true;
			// The refresh runs while clearing is set, so the widget shows zeros during the
			// clean-up.
			refreshNow();
			// The Handler binds to the calling thread's Looper, and the kill runs on that thread
			// 100 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new MemoryClearTask(this), 100);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getTagName() {
		return "ramCore";
	}

}
