package com.veldavel.xwidget_pro.core;

import com.veldavel.xwidget_pro.app.AbstractWidget;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Publishes the CPU load since the previous update, from the first ("cpu") line of /proc/stat.
 * It polls on its timer by default.
 */
public class CpuCore extends BaseCore {
	private long lastTotal = 0;
	private long lastIdle = 0;
	public int cpuPercent = 0;
	public int cpuTenth = 0;

	public CpuCore(AbstractWidget app) {
		super(app);
	}

	@Override
	public void onDataChanged() {
		try {
			BufferedReader in = new BufferedReader(new FileReader("/proc/stat"), 1024);
			String load = in.readLine();
			in.close();
			// "cpu user nice system idle iowait irq softirq ...": idle and iowait are the idle time.
			String[] fields = load.split("\\s+");
			long total = 0;
			for (int i = 1; i < fields.length; i++)
				total += Long.parseLong(fields[i]);
			long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
			// The first reading has no previous one, so it gives the load since boot.
			if (total > lastTotal) {
				this.cpuPercent = (int) (100 * ((total - lastTotal) - (idle - lastIdle)) / (total - lastTotal));
				this.cpuTenth = this.cpuPercent / 10;
			}
			lastTotal = total;
			lastIdle = idle;
		} catch (IOException iex) {
			// Unreadable on this device: the previous figures stay.
		} catch (RuntimeException ex) {
			// A line of another form (NumberFormatException, too few fields): the same.
		}
		setProperty("Percent", this.cpuPercent);
		setProperty("Tenth", this.cpuTenth);
		setProperty("CpuPercent", this.cpuPercent);
		setProperty("CpuTenth", this.cpuTenth);
		setProperty("CpuCount", Runtime.getRuntime().availableProcessors());
	}

	@Override
	public String getTagName() {
		return "cpuCore";
	}
}
