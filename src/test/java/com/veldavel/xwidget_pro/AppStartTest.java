package com.veldavel.xwidget_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.veldavel.xwidget_pro.TestSupport.await;
import static com.veldavel.xwidget_pro.TestSupport.idle;
import static com.veldavel.xwidget_pro.TestSupport.widgetFolder;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.app.WidgetInfo;
import com.veldavel.xwidget_pro.app.XWMainActivity;
import com.veldavel.xwidget_pro.app.XWSplashActivity;
import com.veldavel.xwidget_pro.editor.XWidgetEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the app runs in its host the way a device starts it. XWLib is created from the
 * manifest, external storage is mounted, and the launcher activity opens; on first launch it shows
 * the permission notice, whose button leads to the app's settings, and once the user has granted
 * the permissions the splash opens the widget gallery. A picture of each screen reached is written
 * under target/screens/. Run it with: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {
	static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
	private XWLib app;

	@Before
	public void setUp() throws IOException {
		app = (XWLib) RuntimeEnvironment.getApplication();
		// a worker thread's crash fails the test instead of ending the test JVM (CrashHandler exits)
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device is offline, so the online list stays empty
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		widgetFolder("clock", "Clock", 1, LAYOUT);
		widgetFolder("battery", "Battery", 3, LAYOUT);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherShowsThePermissionNoticeThenTheGallery() throws IOException {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(XWSplashActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<XWSplashActivity> splash = Robolectric.buildActivity(XWSplashActivity.class, launch).setup();
		snap(splash.get().getWindow().getDecorView(), "1-splash");
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(app.getString(R.string.permission_alert), shadowOf(notice).getMessage().toString());
		snap(notice, "2-permission-notice");

		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		// the user comes back without granting and denies the request; the splash stays and asks again
		splash.pause().resume();
		Intent request = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
		splash.pause();
		// a plain denial: the device lets the app ask again, so it has a rationale to show
		for (String permission : PERMISSIONS)
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		shadowOf(splash.get()).receiveResult(request, Activity.RESULT_OK, answer(PackageManager.PERMISSION_DENIED));
		splash.resume();
		assertFalse(splash.get().isFinishing());
		request = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
		// this time the user grants them
		shadowOf(app).grantPermissions(PERMISSIONS);
		shadowOf(splash.get()).receiveResult(request, Activity.RESULT_OK, answer(PackageManager.PERMISSION_GRANTED));
		Intent main = nextActivity(splash.get(), XWMainActivity.class);
		ActivityController<XWMainActivity> gallery = Robolectric.buildActivity(XWMainActivity.class, main).setup();
		snap(gallery.get().getWindow().getDecorView(), "3-gallery-online");

		gallery.get().findViewById(R.id.text_local).performClick();
		GridView grid = gallery.get().findViewById(R.id.grid_template);
		await("local grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		snap(gallery.get().getWindow().getDecorView(), "4-gallery-local");

		shadowOf(gallery.get()).clickMenuItem(android.R.id.home);
		idle();
		View menu = gallery.get().findViewById(R.id.categoryListView);
		assertTrue(menu.isShown());
		snap(gallery.get().getWindow().getDecorView(), "5-side-menu");
	}

	@Test
	public void aDenialThatMayNotBeAskedAgainClosesTheSplash() {
		ActivityController<XWSplashActivity> splash = Robolectric.buildActivity(XWSplashActivity.class).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		splash.pause().resume();
		Intent request = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
		// "don't ask again": the device has no rationale to show, and asking again would be refused at once
		shadowOf(splash.get()).receiveResult(request, Activity.RESULT_OK, answer(PackageManager.PERMISSION_DENIED));
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void afterTheFirstLaunchTheSplashOpensTheGalleryWhenPermitted() {
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean("isFirstSetPermission", false).commit();
		XWLib.firstSetPermission = false;
		shadowOf(app).grantPermissions(PERMISSIONS);
		ActivityController<XWSplashActivity> splash = Robolectric.buildActivity(XWSplashActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertNotNull(nextActivity(splash.get(), XWMainActivity.class));
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void galleryListsFiltersSortsRefreshesDeletesAndOpensTheEditor() throws IOException {
		new File(XWLib.getWidgetsDirectory() + "clock").setLastModified(3000000L);
		new File(XWLib.getWidgetsDirectory() + "battery").setLastModified(2000000L);
		widgetFolder("moon", "Moon", 2, LAYOUT).setLastModified(1000000L);
		shadowOf(app).grantPermissions(PERMISSIONS);
		XWMainActivity gallery = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		gallery.findViewById(R.id.text_local).performClick();
		GridView grid = gallery.findViewById(R.id.grid_template);
		awaitFolders(grid, "clock", "battery", "moon");                   // newest first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the local count shows although the (offline) online list has none
		assertEquals("3", ((TextView) gallery.findViewById(R.id.counterView)).getText().toString());

		shadowOf(gallery).clickMenuItem(R.id.local_sort_title);
		awaitFolders(grid, "battery", "clock", "moon");
		// a toggle of the More menu shows its new mark when More opens again
		Menu menu = ReflectionHelpers.getField(gallery, "optionsMenu");
		shadowOf(gallery).clickMenuItem(R.id.action_disable_widgets_menu);
		shadowOf(gallery).clickMenuItem(R.id.action_more);
		assertTrue(menu.findItem(R.id.action_disable_widgets_menu).isChecked());
		// the side menu's third entry is the second category of the array, local category 3
		shadowOf(gallery).clickMenuItem(android.R.id.home);
		ListView categories = gallery.findViewById(R.id.categoryListView);
		categories.performItemClick(null, 2, 2);
		awaitFolders(grid, "battery");
		categories.performItemClick(null, 0, 0);
		awaitFolders(grid, "battery", "clock", "moon");

		widgetFolder("sun", "Sun", 1, LAYOUT);
		shadowOf(gallery).clickMenuItem(R.id.action_refresh);
		awaitFolders(grid, "battery", "clock", "moon", "sun");

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);           // delete
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.comfireDeleteWidget) + " \"Moon\"?", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitFolders(grid, "battery", "clock", "sun");
		assertFalse(new File(XWLib.getWidgetsDirectory() + "moon").exists());

		grid.getOnItemClickListener().onItemClick(grid, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);           // edit
		Intent editor = nextActivity(gallery, XWidgetEditorActivity.class);
		assertEquals("clock", editor.getStringExtra("folderName"));
	}

	/** With no widget installed the local tab says so and counts none. */
	@Test
	public void galleryWithNoWidgetsShowsAnEmptyLocalList() {
		for (String folder : new String[] { "clock", "battery" }) {
			File dir = new File(XWLib.getWidgetsDirectory() + folder);
			for (File f : dir.listFiles()) f.delete();
			dir.delete();
		}
		shadowOf(app).grantPermissions(PERMISSIONS);
		XWMainActivity gallery = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		gallery.findViewById(R.id.text_local).performClick();
		GridView grid = gallery.findViewById(R.id.grid_template);
		TextView empty = grid.getEmptyView().findViewById(R.id.text);
		await("empty list", () -> app.getString(R.string.local_widget_empty).equals(empty.getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0", ((TextView) gallery.findViewById(R.id.counterView)).getText().toString());
	}

	@Test
	public void aPackageChangeRefreshesTheGallerysLocalList() throws IOException {
		new File(XWLib.getWidgetsDirectory() + "clock").setLastModified(3000000L);
		new File(XWLib.getWidgetsDirectory() + "battery").setLastModified(2000000L);
		shadowOf(app).grantPermissions(PERMISSIONS);
		XWMainActivity gallery = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		gallery.findViewById(R.id.text_local).performClick();
		GridView grid = gallery.findViewById(R.id.grid_template);
		awaitFolders(grid, "clock", "battery");
		widgetFolder("pack", "Pack", 1, LAYOUT);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.pack")));
		awaitFolders(grid, "pack", "clock", "battery");
	}

	/** The permission screen's answer: every permission given the same result. */
	private static Intent answer(int result) {
		int[] results = new int[PERMISSIONS.length];
		Arrays.fill(results, result);
		return new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
	}

	/** Waits for the grid to list exactly these widget folders, in this order. */
	static void awaitFolders(GridView grid, String... folders) {
		List<String> expected = Arrays.asList(folders);
		List<String> shown = new ArrayList<>();
		try {
			await("folders " + expected, () -> {
				shown.clear();
				for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
					shown.add(((WidgetInfo) grid.getAdapter().getItem(i)).folderName);
				}
				return shown.equals(expected);
			});
		} catch (AssertionError e) {
			throw new AssertionError("grid shows " + shown + ", not " + expected);
		}
	}

	/** Waits (bounded) for the splash to start the given activity and returns its intent. */
	static Intent nextActivity(android.app.Activity activity, Class<?> target) {
		Intent[] found = new Intent[1];
		await(target.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A clock and battery widget. */
	static final String LAYOUT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xul><window width=\"200\" height=\"100\">\n"
			+ "<text name=\"time\" left=\"0\" top=\"0\" width=\"200\" height=\"50\" font.size=\"30\" core=\"clock\" coreFormat=\"${hour24}:${minute}\"/>\n"
			+ "<text name=\"level\" left=\"0\" top=\"50\" width=\"200\" height=\"50\" font.size=\"30\" core=\"bat\" coreFormat=\"${level}%\"/>\n"
			+ "</window>\n<cores><dateTimeCore name=\"clock\"/><batteryCore name=\"bat\"/></cores>\n"
			+ "<hotspots><hotspot left=\"0\" top=\"50\" width=\"200\" height=\"50\" onClick=\"!ShowHideObj=level\"/></hotspots>\n</xul>\n";

	private static void snap(Dialog dialog, String name) throws IOException {
		idle();
		snap(dialog.getWindow().getDecorView(), name);
	}

	/** Draws the view as it is on screen and writes it to target/screens/NAME.png. */
	private static void snap(View view, String name) throws IOException {
		idle();
		assertTrue(name + " is laid out", view.getWidth() > 0 && view.getHeight() > 0);
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
