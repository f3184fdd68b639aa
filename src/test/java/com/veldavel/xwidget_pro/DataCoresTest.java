/*
 * Robolectric tests for one home-screen widget whose layout binds a text element to each data
 * core, so every core's output can be read back as plain text. Each test fakes device readings
 * through Robolectric shadows, waits for the text to show the expected values, and then drives
 * commands, broadcasts and settings activities. setUp has a required order: it writes the widget
 * folder and photos, seeds the battery, memory, storage and traffic readings, ties the widget id
 * to the folder, binds the widget, and starts the service. Only then does it get or load the
 * widget and wait for it to be ready. tearDown removes the widget, so each test starts with a
 * freshly loaded one.
 */
package com.veldavel.xwidget_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.veldavel.xwidget_pro.TestSupport.widgetFolder;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Time;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.veldavel.xwidget_pro.adapter.AppInfo;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.appwidget.XWidgetMain4x2;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.core.BatteryCore;
import com.veldavel.xwidget_pro.core.CpuCore;
import com.veldavel.xwidget_pro.core.ShortCutCore;
import com.veldavel.xwidget_pro.core.activity.Select_storageActivity;
import com.veldavel.xwidget_pro.core.activity.ShortcutCoreActivity;
import com.veldavel.xwidget_pro.view.TextWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A home-screen widget that declares every data core (but weather) and shows each through a
 * ${label} text. It is loaded by the widget manager with XWidgetService running, as after the
 * app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCoresTest {
	/**
	 * Widget id used for the preferences key, the bound AppWidgetProviderInfo and every
	 * WidgetManager call, so all of these must agree.
	 */
	private static final int ID = 11;
	private static final String TARGET = "com.example.target";
	/**
	 * The shortcut core's path attribute and the !open= command both take this intent URI, and
	 * tests compare the started component against TARGET + ".Main".
	 */
	private static final String TARGET_URI = new Intent(Intent.ACTION_MAIN).setClassName(TARGET, TARGET + ".Main")
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).toUri(0);
	/**
	 * Each text element names a core through its name attribute in <cores>, and the elements
	 * appear in the same order as the cores. The shortcut core is last, and setUp waits on it.
	 */
	private static final String LAYOUT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xul version=\"1.0\">\n"
			+ "<window name=\"w\" width=\"400\" height=\"300\">\n"
			+ text("clock", "clock", "${hour24}:${minute} ${timeZone}")
			+ text("bat", "battery", "${level} ${charging}")
			+ text("ram", "ram", "${MemoryAvail}/${MemoryTotal} ${MemoryPercent}")
			+ text("disk", "disk", "${DiskUsed}/${DiskTotal} ${DiskPercent}")
			+ text("cpu", "cpu", "${CpuPercent}/${CpuCount}")
			+ text("net", "net", "${RxBytes} ${RxSpeed} ${TxSpeed} ${NetType}")
			+ text("album", "album", "${Index}/${Count} ${FileName}")
			+ text("short", "short", "${DisplayName}")
			+ "</window>\n<cores>\n"
			+ "<dateTimeCore name=\"clock\"/>\n<batteryCore name=\"battery\"/>\n<ramCore name=\"ram\"/>\n"
			+ "<diskCore name=\"disk\"/>\n<cpuCore name=\"cpu\"/>\n<netMonitorCore name=\"net\"/>\n"
			+ "<photoAlbumCore name=\"album\" path=\"photos\"/>\n"
			+ "<shortCutCore name=\"short\" displayName=\"Target\" path=\"" + TARGET_URI + "\"/>\n"
			+ "</cores>\n</xul>\n";

	/**
	 * The application under test, cast to XWLib so its static command dispatcher and broadcasts
	 * are used directly.
	 */
	private XWLib app;
	private AbstractWidget widget;

	/**
	 * Builds one full-size text element, 400 by 30 at the origin; elements overlap because only
	 * their text is read, never their layout.
	 */
	private static String text(String name, String core, String format) {
		return "<text name=\"" + name + "\" core=\"" + core + "\" coreFormat=\"" + format
				+ "\" left=\"0\" top=\"0\" width=\"400\" height=\"30\"/>\n";
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (XWLib) RuntimeEnvironment.getApplication();
		File dir = widgetFolder("corestest", "Cores", 1, LAYOUT);
		// The photo album core's path attribute is "photos", relative to the widget folder, so the
		// two PNGs must exist there before the widget loads.
		new File(dir, "photos").mkdirs();
		for (String photo : new String[] { "a.png", "b.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, "photos/" + photo))) {
				// Valid 8 by 8 PNGs rather than empty files, so the full-screen preview can decode
				// one into a drawable.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// the device as the cores read it
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("status", 2));
		// Static state of the battery core, set here before the service and widget are created so
		// the core starts out waiting for its first broadcast.
		BatteryCore.awaitingFirstBroadcast = true;
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 1024 MB expressed in bytes; the ram text is expected to show it as 1024.
		mi.availMem = 1024L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		// Robolectric's shadow StatFs uses 4096-byte blocks, so 262144 blocks is 1024 MB and 65536
		// available blocks is 256 MB. That gives 768 used of 1024, 75 percent.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 65536, 65536);
		// External storage: 524288 blocks is 2048 MB and 131072 available is 512 MB, giving 1536
		// used of 2048, also 75 percent. An equal percentage means the switch test must compare
		// the MB figures to tell the two volumes apart.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 131072, 131072);
		// A non-zero baseline for both counters; the net test raises only Rx, so Tx speed stays at
		// zero.
		ShadowTrafficStats.setTotalRxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		// the configure screen's choice, the widget on the home screen, and the app's service
		app.getSharedPreferences("widget" + ID, 0).edit().putString("folderName", "corestest").commit();
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, XWidgetMain4x2.class);
		// The minimum size matches the layout's 400 by 300 window.
		info.minWidth = 400;
		info.minHeight = 300;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(ID, info);
		Robolectric.buildService(XWidgetService.class).create();
		// the home screen's update may have loaded it already: a second load would leave two widgets on one id
		widget = WidgetManager.getInstance().getWidget(ID);
		if (widget == null)
			widget = WidgetManager.getInstance().loadWidget(ID, XWidgetMain4x2.class.getName());
		assertNotNull(widget);
		// The shortcut core's text is the last element and core in the layout; once it shows its
		// displayName, the load has finished.
		await("short", "Target");
	}

	@After
	public void tearDown() {
		// Removing the widget stops its cores, so they cannot keep updating into the next test.
		WidgetManager.getInstance().removeWidget(ID);
	}

	@Test
	public void dateCoreShowsTheTimeOfItsZoneFollowsTheTickAndItsZonePicker() throws Exception {
		// The expected value is built from the JVM default zone ID, so the clock format ends with
		// the zone ID rather than an abbreviation.
		await("clock", now(java.util.TimeZone.getDefault().getID()));
		XWLib.dispatchCommand(widget, "clock", "!ShowSetting");
		Intent picker = shadowOf(app).getNextStartedActivity();
		assertEquals(XWTimeZoneSelectActivity.class.getName(), picker.getComponent().getClassName());
		XWTimeZoneSelectActivity activity = Robolectric.buildActivity(XWTimeZoneSelectActivity.class, picker).setup().get();
		ListView list = activity.findViewById(R.id.timezone_listView);
		TestSupport.await("app list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int tokyo = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Scans the whole list, keeping the last row whose map has id "Asia/Tokyo".
			if ("Asia/Tokyo".equals(((Map) list.getAdapter().getItem(i)).get("id"))) tokyo = i;
		}
		list.performItemClick(null, tokyo, 0);
		activity.findViewById(R.id.buttonDone).performClick();
		assertTrue(activity.isFinishing());
		await("clock", now("Asia/Tokyo"));
		// an hour later the time tick shows the new time
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		await("clock", now("Asia/Tokyo"));
	}

	@Test
	public void batteryCoreShowsTheDevicesLevelAndChargingAndFollowsBatteryEvents() throws Exception {
		await("bat", "37 true");
		// Status changes to 3 and level to 36, yet charging is expected to stay true. It only
		// turns false on ACTION_POWER_DISCONNECTED.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 36).putExtra("status", 3));
		await("bat", "36 true");
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		await("bat", "36 false");
	}

	@Test
	public void memoryCoreShowsDeviceMemoryPollsOnItsTimerAndClearsMemory() throws Exception {
		// The expected total is the host's MemTotal in MB. Percent is used over total, truncated
		// by the int cast: with a total of 16000, used is 14976 and 93.6 becomes 93.
		int total = memTotalMb();
		int used = total - 1024;
		await("ram", "1024/" + total + " " + (int) ((float) used / total * 100));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 512L << 20;
		// Replacing MemoryInfo without sending any event tests that the core picks up the change
		// through its own timer.
		shadowOf(am).setMemoryInfo(mi);
		await("ram", "512/" + total + " " + (int) ((float) (total - 512) / total * 100));
		// !ClearMemory kills the other apps' background processes
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 99,
				new String[] { "com.example.other" });
		// Cached importance marks the process as background, the kind the !ClearMemory command is
		// expected to kill.
		other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(List.of(other));
		XWLib.dispatchCommand(widget, "ram", "!ClearMemory");
		// Runs main-looper work queued by the command before polling the shadow for the killed
		// package.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.await("background package", () -> "com.example.other".equals(shadowOf(am).getBackgroundPackage()));
	}

	@Test
	public void aReloadStopsTheTimersOfTheCoresItReplaces() throws Exception {
		await("album", "1/2 a.png");
		TestSupport.await("ram timer", () -> widget.findCoreByName("ram") != null && widget.findCoreByName("ram").isScheduled());
		// Keeps the old core instance so its schedule can be checked after reload replaces it.
		BaseCore ram = widget.findCoreByName("ram");
		widget.reload();
		// Checked right after reload returns, so stopping the old timers must happen during reload
		// itself.
		assertFalse(ram.isScheduled());
		TestSupport.await("new ram core", () -> {
			BaseCore now = widget.findCoreByName("ram");
			// The new core must be a different instance and must have its own timer running.
			return now != null && now != ram && now.isScheduled();
		});
		// the new album core's first update has saved its place before the widget is removed
		await("album", "2/2 b.png");
	}

	@Test
	public void diskCoreShowsStorageUseAndItsSettingSwitchesToExternalStorage() throws Exception {
		await("disk", "768/1024 75");
		XWLib.dispatchCommand(widget, "disk", "!ShowSetting");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Select_storageActivity.class.getName(), chooser.getComponent().getClassName());
		Robolectric.buildActivity(Select_storageActivity.class, chooser).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Index 1 in the storage chooser is expected to switch the core to external storage, shown
		// by the jump to a total of 2048 MB.
		shadowOf(dialog).clickOnItem(1);
		await("disk", "1536/2048 75");
		// Only the available blocks change, to 1024 MB: 1024 used of 2048, 50 percent. The core
		// must notice this without any broadcast.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
		await("disk", "1024/2048 50");
	}

	@Test
	public void cpuCoreShowsTheLoadAndPollsOnItsTimer() throws Exception {
		// A null expectation waits for any non-empty text, since the idle load of the host cannot
		// be predicted.
		String shown = await("cpu", null);
		assertTrue(shown, shown.matches("\\d{1,3}/" + Runtime.getRuntime().availableProcessors()));
		// with every processor busy for a whole interval of its timer, it shows a high load
		CpuCore cpu = (CpuCore) widget.findCoreByName("cpu");
		AtomicBoolean busy = new AtomicBoolean(true);
		for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++)
			new Thread(() -> { while (busy.get()); }).start();
		try {
			long from = cpu.lastUpdate;
			// Waits for an update more than 1.5 s after the last one, so one whole measured
			// interval overlaps the busy threads.
			TestSupport.await("a busy interval", () -> cpu.lastUpdate > from + 1500);
		} finally {
			// In finally so the spinning threads stop even when the wait times out.
			busy.set(false);
		}
		assertTrue("load " + cpu.cpuPercent, cpu.cpuPercent >= 50);
	}

	@Test
	public void netMonitorCoreShowsTheTrafficSpeedSinceTheLastTick() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		// The NetType field is expected to show "WIFI", the type name written directly onto the
		// NetworkInfo.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Ensures at least 0.6 s passes between the core's first sample and the raised counter.
		Thread.sleep(600);
		ShadowTrafficStats.setTotalRxBytes(1000 + 3000000);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		TestSupport.await("traffic", () -> !text("net").startsWith("0 "));
		String[] shown = text("net").split(" ");
		long rx = Long.parseLong(shown[0]);
		// 3 MB over at least 0.6 s (and, on a slow machine, some seconds)
		assertTrue(text("net"), rx > 100000 && rx <= 5000000);
		assertTrue(shown[1], shown[1].matches("\\d+\\.\\d(KB|MB)/s"));
		assertEquals("0B/s", shown[2]);
		assertEquals("WIFI", shown[3]);
	}

	@Test
	public void photoAlbumCoreShowsTheNextPhotoOnEachTickAndOpensItFullScreen() throws Exception {
		await("album", "1/2 a.png");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		await("album", "2/2 b.png");
		XWLib.dispatchCommand(widget, "album", "!OpenFile");
		Intent preview = shadowOf(app).getNextStartedActivity();
		// Compared as canonical paths so differences in separators or relative parts between the
		// widget directory string and the extra do not matter.
		assertEquals(new File(widget.getWidgetDir() + "photos/b.png").getCanonicalPath(),
				new File(preview.getStringExtra("fileName")).getCanonicalPath());
		Activity_photo_preview activity = Robolectric.buildActivity(Activity_photo_preview.class, preview).setup().get();
		ImageView img = activity.findViewById(R.id.img);
		assertNotNull(img.getDrawable());
		// Tapping the image is expected to close the preview.
		img.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortcutCoreLaunchesItsTargetAndOpensThePickerForItsSettingAndForOpenAt() throws Exception {
		XWLib.dispatchCommand(widget, "short", "!open");
		// The shortcut core launches the component encoded in its path attribute.
		assertEquals(new ComponentName(TARGET, TARGET + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
		XWLib.dispatchCommand(widget, "short", "!ShowSetting");
		Intent setting = shadowOf(app).getNextStartedActivity();
		assertEquals(ShortcutCoreActivity.class.getName(), setting.getComponent().getClassName());
		assertEquals("short", setting.getStringExtra("core"));
		assertEquals(ID, setting.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// picking an app whose icon is no bitmap (one without an icon of its own gets an adaptive one) saves it as the image
		ComponentName target = new ComponentName(TARGET, TARGET + ".Main");
		// Registers the target with a launcher filter so the picker's grid lists it as an
		// installed app.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, launcher);
		ShortcutCoreActivity picker = Robolectric.buildActivity(ShortcutCoreActivity.class, setting).setup().get();
		GridView apps = picker.findViewById(R.id.grid);
		TestSupport.await("apps", () -> apps.getAdapter().getCount() > 0);
		int row = 0;
		while (!TARGET.equals(((AppInfo) apps.getAdapter().getItem(row)).packageName))
			row++;
		apps.performItemClick(null, row, 0);
		picker.findViewById(R.id.button_ok).performClick();
		String icon = ((ShortCutCore) widget.findCoreByName("short")).getIcon();
		// The saved icon name is resolved inside the widget folder, and the file must be
		// non-empty.
		assertTrue(icon, new File(widget.getWidgetDir(), icon).length() > 0);
		// "@" in place of a URI opens the app picker with the nocore extra instead of launching
		// anything.
		assertTrue(widget.runCommand("!open=@"));
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(ShortcutCoreActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("nocore", false));
		assertTrue(widget.runCommand("!open=" + TARGET_URI));
		assertEquals(new ComponentName(TARGET, TARGET + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void timeZonePickerOpenedForAnotherCoreClosesAtOnce() throws Exception {
		Intent intent = new Intent(app, XWTimeZoneSelectActivity.class).putExtra("core", "battery")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
		// The picker checks the core named in its extra, and for a core that is not a date core it
		// finishes during setup.
		assertTrue(Robolectric.buildActivity(XWTimeZoneSelectActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void coresOfARemovedWidgetNoLongerUpdate() throws Exception {
		await("cpu", null);
		BaseCore cpu = widget.findCoreByName("cpu"), clock = widget.findCoreByName("clock");
		WidgetManager.getInstance().removeWidget(ID);
		// Lets any update already in flight finish before the last-update times are captured.
		Thread.sleep(300);
		long cpuAt = cpu.lastUpdate, clockAt = clock.lastUpdate;
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Around 1.5 s of main-looper idling and real time, so a tick handler or timer still
		// attached would change lastUpdate.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(cpuAt, cpu.lastUpdate);
		assertEquals(clockAt, clock.lastUpdate);
	}

	private static String now(String zone) {
		// Formats the current time in the given zone the way the clock layout does: 24-hour hour,
		// minute, then the zone ID.
		Time t = new Time(zone);
		t.setToNow();
		return t.format("%H:%M") + " " + zone;
	}

	private static int memTotalMb() throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
			// The first line of /proc/meminfo is MemTotal in kB; the second token is the number,
			// divided by 1024 to give MB.
			return Integer.parseInt(in.readLine().split("\\s+")[1]) / 1024;
		}
	}

	private String text(String name) {
		try {
			// Reads TextWidget's private text field directly because the test needs the formatted
			// string. A null value becomes "" so callers can use length and startsWith.
			Field f = TextWidget.class.getDeclaredField("text");
			f.setAccessible(true);
			String s = (String) f.get(widget.findElementByName(name));
			return s == null ? "" : s;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the element to show the text (or any text, for null) and returns what it shows. */
	private String await(String name, String expected) throws Exception {
		try {
			// Polls until the element exists and its text matches, or is non-empty for a null
			// expectation.
			TestSupport.await(name, () -> widget.findElementByName(name) != null
					&& (expected == null ? text(name).length() > 0 : expected.equals(text(name))));
		} catch (AssertionError e) {
			// On timeout, the generic failure is replaced with an equality failure showing the
			// expected text against what is shown, or null if the element is missing.
			assertEquals(expected, widget.findElementByName(name) == null ? null : text(name));
		}
		return text(name);
	}
}
