/*
 * Each data change picks the storage root from diskName, reads its size with StatFs, and publishes
 * used, available and total figures in whole MB and as GB text, plus used and available
 * percentages. diskName is set by setDiskName and is saved and loaded as state. On !ShowSetting
 * the storage picker opens with this core's name and widget id.
 */
package com.veldavel.xwidget_pro.core;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.core.activity.Select_storageActivity;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Publishes the use of one storage: disk "C" is the internal storage and "D" the external one,
 * chosen in Select_storageActivity (!ShowSetting). The figures follow MemoryCore's: MB, and GB
 * with one decimal. It polls on its timer by default.
 */
public class DiskCore extends BaseCore {
	private String diskName = "C";
	public int totalSize = 0;
	public int availSize = 0;
	public int usedSize = 0;
	public int diskPercent = 0;
	public int diskTenth = 0;
	public int availPercent = 0;

	public DiskCore(AbstractWidget app) {
		super(app);
	}

	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}

	@Override
	public void onLoadState() {
		super.onLoadState();
		this.diskName = getStringProperty("diskName", this.diskName);
	}

	@Override
	protected void saveState() {
		super.saveState();
		putStringProperty("diskName", this.diskName);
	}

	@Override
	public void onDataChanged() {
		// Any name other than "D", including an unknown one, selects the data directory.
		File dir = "D".equals(diskName) ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		try {
			StatFs stat = new StatFs(dir.getPath());
			// Bytes are divided down to MB before the int cast, e.g. 64 GiB gives 65536.
			this.totalSize = (int) (stat.getTotalBytes() / 1024 / 1024);
			this.availSize = (int) (stat.getAvailableBytes() / 1024 / 1024);
		} catch (IllegalArgumentException ex) {
			// The storage is not there (e.g. no external storage mounted): it reads as empty.
			this.totalSize = 0;
			this.availSize = 0;
		}
		// Used space is derived, so it includes space that is neither free nor available to the
		// app.
		this.usedSize = this.totalSize - this.availSize;
		if (this.totalSize > 0) {
			// Float division, then truncation: 30000 used of 65536 gives 45.77, published as 45,
			// with a tenth of 4.
			this.diskPercent = (int) ((float) this.usedSize / this.totalSize * 100);
			this.diskTenth = (int) ((float) this.usedSize / this.totalSize * 10);
			this.availPercent = (int) ((float) this.availSize / this.totalSize * 100);
		} else {
			// An empty or unreadable storage publishes 0 percent rather than dividing by zero.
			this.diskPercent = 0;
			this.diskTenth = 0;
			this.availPercent = 0;
		}
		// MB over 1024 with one decimal, e.g. 65536 gives "64.0"; the decimal separator follows
		// the default locale.
		String total = new DecimalFormat("0.0").format(this.totalSize / 1024f);
		String avail = new DecimalFormat("0.0").format(this.availSize / 1024f);
		String used = new DecimalFormat("0.0").format(this.usedSize / 1024f);
		setProperty("DiskName", this.diskName);
		setProperty("Percent", this.diskPercent);
		setProperty("Tenth", this.diskTenth);
		setProperty("DiskPercent", this.diskPercent);
		setProperty("DiskTenth", this.diskTenth);
		setProperty("DiskAvailPercent", this.availPercent);
		setProperty("DiskTotalG", total);
		setProperty("DiskTotal", this.totalSize);
		setProperty("DiskAvailG", avail);
		setProperty("DiskAvail", this.availSize);
		setProperty("DiskUsedG", used);
		setProperty("DiskUsed", this.usedSize);
	}

	@Override
	public boolean handleAction(Object sender, String eventName) {
		if (app == null)
			return false;
		// The settings screen of the disk core chooses the storage.
		if (matches(eventName, "!ShowSetting")) {
			Intent intent = new Intent(getParent().getContext(), Select_storageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("core", getName());
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getParent().getWidgetId());
			startActivitySafely(intent, null);
			return true;
		}
		return super.handleAction(sender, eventName);
	}

	@Override
	public String getTagName() {
		return "diskCore";
	}
}
