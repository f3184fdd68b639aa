package com.veldavel.xwidget_pro;

import static com.veldavel.xwidget_pro.TestSupport.await;
import static com.veldavel.xwidget_pro.TestSupport.idle;
import static com.veldavel.xwidget_pro.TestSupport.widgetFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.app.XWidgetListener;
import com.veldavel.xwidget_pro.appwidget.XWidgetMain2x2;
import com.veldavel.xwidget_pro.core.BatteryCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A home-screen widget from placement to removal: placed through the host's app-widget manager,
 * configured the way XWConfigActivity does it (prefs widget<id>, then XWAction), rendered through
 * LiveWidget to the home screen's RemoteViews, clicked, updated by the broadcasts the widget
 * service receives, and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {
	private static final int ID = 42;
	private XWLib app;
	private ShadowAppWidgetManager host;
	private ServiceController<XWidgetService> service;

	@Before
	public void setUp() throws IOException {
		app = (XWLib) RuntimeEnvironment.getApplication();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		host = shadowOf(AppWidgetManager.getInstance(app));
		widgetFolder("clock", "Clock", 1, AppStartTest.LAYOUT);
	}

	@After
	public void tearDown() {
		// the widget manager and the screen flag are process-wide; this test's widgets go with it
		WidgetManager.getInstance().removeWidget(ID);
		XWLib.screenOff = false;
		if (service != null) {
			service.destroy();
		}
	}

	/** The user places the widget, picks the folder in the configure screen, and it shows. */
	private View place() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, XWidgetMain2x2.class);
		info.minWidth = 110;
		info.minHeight = 110;
		host.addInstalledProvider(info);
		host.bindAppWidgetId(ID, info.provider);
		app.getSharedPreferences("widget" + ID, 0).edit().putString("folderName", "clock")
				.putBoolean("createNew", true).commit();
		app.sendBroadcast(new Intent("com.veldavel.xwidget_pro.XWAction")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)
				.setClassName(app, XWidgetMain2x2.class.getName()));
		idle();
		// the system runs the service that XWLib and the provider started
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(XWidgetService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(XWidgetService.class, started).create().startCommand(0, 1);
		service.startCommand(0, 2);
		await("first picture", () -> shown() != null && live().findElementByName("level") != null);
		settle();
		// the launcher lays the widget out in its 2x2 cells
		View home = host.getViewFor(ID);
		home.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
		home.layout(0, 0, 220, 220);
		return home;
	}

	private AbstractWidget live() {
		return WidgetManager.getInstance().getWidget(ID);
	}

	/** The picture on the home screen, once LiveWidget has pushed one. */
	private Drawable shown() {
		View view = host.getViewFor(ID);
		Drawable d = view == null ? null : ((ImageView) view.findViewById(R.id.img)).getDrawable();
		return d instanceof BitmapDrawable ? d : null;
	}

	private Drawable awaitNewPicture(Drawable old) {
		await("new picture", () -> shown() != old);
		settle();
		return shown();
	}

	/** Waits until the home screen's picture has stayed the same for a while. */
	private void settle() {
		Drawable last = null;
		for (int same = 0, i = 0; same < 20 && i < 1000; i++) {
			idle();
			same = shown() == last ? same + 1 : 0;
			last = shown();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void placedWidgetRendersWithHotspotsAndRunsItsClicks() {
		View home = place();
		assertEquals(200, ((BitmapDrawable) shown()).getBitmap().getWidth());
		View hotspot = home.findViewById(R.id.hst1);
		assertEquals(View.GONE, hotspot.getVisibility());            // until the widget's bounds are known

		Drawable picture = shown();
		home.findViewById(R.id.bglayout).performClick();
		idle();
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(XWMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(ID, menu.getIntExtra("appWidgetId", 0));
		// the click recorded the widget's bounds, so the hotspots now lie over the picture
		assertEquals(View.VISIBLE, hotspot.getVisibility());
		assertTrue(app.getSharedPreferences("widget" + ID, 0).getBoolean("isHotspotsInited", false));
		// the views that resize pushed still show the picture when the launcher re-creates its view
		host.reconstructWidgetViewAsIfPhoneWasRotated(ID);
		assertNotNull(picture = shown());

		hotspot.performClick();                                       // !ShowHideObj=level
		awaitNewPicture(picture);
		assertFalse(live().findElementByName("level").visible);
	}

	@Test
	public void widgetUpdatesOnTimeTickScreenOnAndBatteryChangeButNotWhileTheScreenIsOff() throws Exception {
		place();
		// exactly one receiver for the run-time broadcasts, however often the service starts
		int registered = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) registered++;
		}
		assertEquals(1, registered);

		Drawable picture = shown();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		picture = awaitNewPicture(picture);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		settle();
		assertSame(picture, shown());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		picture = awaitNewPicture(picture);

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", BatteryCore.level + 7));
		awaitNewPicture(picture);
	}

	@Test
	public void removingTheWidgetRemovesItsSettings() {
		place();
		File prefs = new File(app.getFilesDir().getParentFile(), "shared_prefs/widget" + ID + ".xml");
		assertTrue(prefs.exists());
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)
				.setClassName(app, XWidgetMain2x2.class.getName()));
		idle();
		assertNull(live());
		assertFalse(prefs.exists());
		assertTrue(app.getSharedPreferences("widget" + ID, 0).getAll().isEmpty());
	}

	/** A change that arrives while a paint runs (the paint's picture is being handed on) is painted after it. */
	@Test
	public void aChangeArrivingWhileAPaintRunsIsPaintedAfterIt() {
		place();
		AtomicInteger painted = new AtomicInteger();
		live().addListener(new XWidgetListener() {
			public void onBitmapReady(AbstractWidget w, Bitmap b) {
				if (painted.incrementAndGet() == 1) XWLib.handleCommand(w, "!ShowHideObj=level");
			}
			public void onStart(AbstractWidget w) {}
			public void onError(AbstractWidget w, Exception e) {}
			public void onLoaded(AbstractWidget w) {}
			public void onCancelled(AbstractWidget w) {}
		});
		live().invalidate();
		await("the change painted", () -> painted.get() >= 2);
	}

	/** An update of a widget pack (a package with the widget meta-data) reloads its widgets. */
	@Test
	public void packageUpdateReloadsThePacksWidgets() {
		PackageInfo pack = new PackageInfo();
		pack.packageName = "com.example.pack";
		pack.applicationInfo = new ApplicationInfo();
		pack.applicationInfo.packageName = pack.packageName;
		pack.applicationInfo.metaData = new Bundle();
		pack.applicationInfo.metaData.putString("com.veldavel.xwidget_pro.widget", "Widgets");
		shadowOf(app.getPackageManager()).installPackage(pack);
		place();
		live().setPackageName(pack.packageName);
		Drawable picture = shown();
		// the system hands the broadcast to the manifest's AppEventReceiver (Robolectric registers
		// manifest receivers without their "package" data scheme, so it is handed over here)
		new AppEventReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED,
				Uri.parse("package:" + pack.packageName)));
		awaitNewPicture(picture);
	}
}
