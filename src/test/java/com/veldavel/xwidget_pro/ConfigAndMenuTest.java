/*
 * Drives the app's configure screen, widget menu, settings, floating window, about screens, crash
 * report and file browser under Robolectric, each through the same intents and clicks the app
 * itself uses. setUp serves two .xwp packages from a temporary folder, resets the static state
 * WidgetManager keeps, writes three local widget folders with distinct timestamps and binds app
 * widget ID to a 400x300 provider. Tests reach screens in order: configure() waits for the local
 * list, place() picks a widget, placed() waits for it to run, and openMenu() sends the background
 * click. next() takes the intent the app started so the test can build that activity itself.
 * Results that arrive on worker threads are waited for with TestSupport.await, not asserted at
 * once.
 */
package com.veldavel.xwidget_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.veldavel.xwidget_pro.TestSupport.await;
import static com.veldavel.xwidget_pro.TestSupport.writePackage;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldavel.xwidget_pro.adapter.FileListAdapter;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.app.XWSplashActivity;
import com.veldavel.xwidget_pro.app.XWidgetView;
import com.veldavel.xwidget_pro.appwidget.XWidgetMain1x1;
import com.veldavel.xwidget_pro.core.activity.ShortcutCoreActivity;
import com.veldavel.xwidget_pro.editor.XWidgetEditorActivity;
import com.veldavel.xwidget_pro.util.CrashHandler;
import com.veldavel.xwidget_pro.util.PrefsHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

/**
 * The configure screen a placed home-screen widget opens, the widget menu and what it leads to
 * (select, edit, settings, floating window), the about/info screens and the crash report, from
 * the app's own entry points, with the stand-in server running and xwidget.server pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndMenuTest {
	/**
	 * The bound app widget id; every per-widget preference is read from the file "widget" + ID,
	 * and setUp removes any widget left under this id by an earlier test.
	 */
	private static final int ID = 21;
	/**
	 * Opaque red as ARGB, the same value as the circle's fill.color in LAYOUT, so pixels of the
	 * drawn widget can be compared with it.
	 */
	private static final int RED = 0xFFFF0000;
	/** 400x300, a red circle in the top-left corner, one menu item that hides it. */
	private static final String LAYOUT = "<xul version=\"1.0\"><window name=\"w\" width=\"400\" height=\"300\">"
			+ "<circle name=\"circ1\" fill.color=\"#FFFF0000\" left=\"0\" top=\"0\" width=\"40\" height=\"40\"/></window>"
			+ "<menu><item caption=\"Hide circle\" onClick=\"!ShowHideObj=circ1\"/></menu></xul>";

	/**
	 * Holds the served package folder and the file browser folders; JUnit deletes it after each
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Storage is set to mounted before any widget folder is written below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// SYSTEM_ALERT_WINDOW is among the grants because the floating window test expects a
		// TYPE_SYSTEM_ALERT window.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
		File packages = tmp.newFolder("packages");
		// Two online packages; the online tab is expected to count exactly these two, and a search
		// for "two" leaves only the second.
		writePackage(new File(packages, "w01.xwp"), "w01", "Online One", "Bob", "online", 1, LAYOUT);
		writePackage(new File(packages, "w02.xwp"), "w02", "Online Two", "Bob", "online", 2, LAYOUT);
		// Built with 0 as the port argument; the address actually used is read back with getUrl.
		server = new StandInServer(0, packages);
		server.start();
		// tearDown clears this property again, so it does not outlive the test that set it.
		System.setProperty("xwidget.server", server.getUrl());
		// the categories last chosen, the local list and the running widgets are kept statically
		WidgetManager.setSelectedId(0);
		// Dropping the cached local list makes each test list the three folders written just
		// below, not what an earlier test installed.
		WidgetManager.getInstance().clearCache();
		WidgetManager.getInstance().removeWidget(ID);
		// Timestamps put alpha newest, then gamma, then beta, so newest-first is "alpha gamma
		// beta" and by title it is "alpha beta gamma"; category 1 holds alpha and gamma.
		widgetFolder("alpha", "Alpha", 1, 2000000000000L);
		widgetFolder("beta", "Beta", 2, 1000000000000L);
		widgetFolder("gamma", "Gamma", 1, 1500000000000L);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, XWidgetMain1x1.class);
		// The minimum size equals the layout's window, 400x300, which the scale and align padding
		// checks of the settings test are computed from.
		info.minWidth = 400;
		info.minHeight = 300;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(ID, info);
	}

	@After
	public void tearDown() {
		// a frame the screens still have pending is drawn now, while this test's app is alive
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Idling first lets pending frames draw before the server stops.
		server.stop();
		System.clearProperty("xwidget.server");
	}

	// ---------------------------------------------------------------- configure screen

	@Test
	public void configureScreenListsLocalWidgetsByCategoryAndSortAndPickingOneSetsTheWidget() {
		// The list opens sorted newest first by modification time.
		XWConfigActivity a = configure();
		assertEquals("newest first", "alpha gamma beta", folders(a));
		shadowOf(a).clickMenuItem(R.id.local_sort_title);
		await("by title", () -> "alpha beta gamma".equals(folders(a)));
		// A PopupMenu only supplies an empty Menu; running both option callbacks on it fills and
		// marks it as the action bar would.
		Menu menu = new PopupMenu(a, null).getMenu();
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		assertTrue("title sort shown checked", menu.findItem(R.id.local_sort_title).isChecked());

		// slide menu row 1 is the first category (widget.xwl category 1), highlighted once chosen
		ListView categories = (ListView) a.slidingMenu.getMenu().findViewById(R.id.categoryListView);
		// Row 0 of the slide menu is the all-categories entry, so row 1 is category 1.
		categories.performItemClick(null, 1, 1);
		await("category 1", () -> "alpha gamma".equals(folders(a)));
		assertTrue(highlighted(categories, 1));
		assertFalse(highlighted(categories, 0));

		// In the category 1 list "alpha gamma", position 1 is gamma.
		a.localGrid.performItemClick(null, 1, 1);
		assertEquals("gamma", app.getSharedPreferences("widget" + ID, 0).getString("folderName", null));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(ID, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(a.isFinishing());
		// placed() returns only once WidgetManager runs the widget with its menu loaded.
		AbstractWidget widget = placed();
		assertEquals("gamma", widget.getFolderName());
	}

	@Test
	public void backingOutOfTheConfigureScreenCancelsThePlacement() {
		XWConfigActivity a = configure();
		// Back is sent to onKeyDown directly; the placement ends canceled and no folderName is
		// stored.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(app.getSharedPreferences("widget" + ID, 0).getString("folderName", null));
	}

	@Test
	public void configureScreensOnlineTabListsTheServersWidgetsAndOpensOne() {
		XWConfigActivity a = configure();
		// The online tab is page 1 of the pager and shows the search button.
		a.onlineTab.performClick();
		assertEquals(1, a.mainPager.getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_btn).getVisibility());
		// Waits for loading to end as well as for the count, so the count is not read from a
		// half-filled list.
		await("online list", () -> !a.onlineAdapter.isLoading() && a.onlineAdapter.getCount() == 2);
		assertEquals("2", ((TextView) a.findViewById(R.id.counterView)).getText().toString());
		a.findViewById(R.id.search_btn).performClick();
		((EditText) a.findViewById(R.id.searchEdit)).setText("two");
		// The filter text applies at once, without waiting.
		assertEquals(1, a.onlineAdapter.getCount());
		a.getListView().performItemClick(null, 1, 1);
		Intent detail = next(DownloadWidgetActivity.class);
		assertEquals("Online Two", detail.getStringExtra("title"));
	}

	/** A widget installed while the screen is open (or a package change) reloads the local list. */
	@Test
	public void anInstalledWidgetShowsUpInTheOpenConfigureScreen() throws Exception {
		XWConfigActivity a = configure();
		widgetFolder("delta", "Delta", 1, 2100000000000L);
		// Delta's timestamp, 2100000000000, is newer than alpha's, so it heads the reloaded list.
		app.sendBroadcast(new Intent("com.veldavel.xwidget_pro.widgetInstallComplete"));
		await("reloaded", () -> "delta alpha gamma beta".equals(folders(a)));
		widgetFolder("pack", "Pack", 1, 2200000000000L);
		// A package change reloads too; pack, at 2200000000000, heads the list.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.pack")));
		await("reloaded on a package change", () -> "pack delta alpha gamma beta".equals(folders(a)));
	}

	// ---------------------------------------------------------------- widget menu

	@Test
	public void backgroundClickOpensTheMenuWhichListsTheLayersAndRunsOne() {
		// The menu opens with the layout's own items first, then a "-" separator row, then the
		// app's four entries.
		XWMenuActivity m = openMenu();
		ListView list = m.findViewById(R.id.menulistview);
		assertEquals("Hide circle|-|" + app.getString(R.string.add_floating_widget) + "|"
				+ app.getString(R.string.SelectWidget) + "|" + app.getString(R.string.item_edit) + "|"
				+ app.getString(R.string.action_settings), rows(list));
		// Row 0 runs the layout's onClick "!ShowHideObj=circ1", which flips the circle's visible
		// flag.
		assertTrue(placed().findElementByName("circ1").visible);
		list.performItemClick(null, 0, 0);
		assertFalse(placed().findElementByName("circ1").visible);
		assertTrue(m.isFinishing());
	}

	/** The editor saves the layout without its menu item while the menu is open: the old row does nothing. */
	@Test
	public void aLayerRowLeftFromBeforeAReloadDoesNothing() throws IOException {
		XWMenuActivity m = openMenu();
		// The regex removes the menu from LAYOUT; this works because LAYOUT is one line, as ".*"
		// does not cross line breaks.
		TestSupport.write(new File(XWLib.getWidgetsDirectory() + "alpha/main.xul"), LAYOUT.replaceAll("<menu>.*</menu>", ""));
		app.sendBroadcast(new Intent("com.veldavel.xwidget_pro.reloadWidget").putExtra("folderName", "alpha"));
		AbstractWidget w = WidgetManager.getInstance().getWidget(ID);
		// Waiting on both conditions makes sure the reload finished: the menu is gone and the
		// circle is loaded again.
		await("reloaded", () -> w.getMenuItems().isEmpty() && w.findElementByName("circ1") != null);
		((ListView) m.findViewById(R.id.menulistview)).performItemClick(null, 0, 0);
		// The stale row 0 no longer maps to any item, so the circle keeps its visibility.
		assertTrue(w.findElementByName("circ1").visible);
	}

	@Test
	public void selectWidgetSwapsTheWidgetInPlaceKeepingItsSize() {
		XWMenuActivity m = openMenu();
		// Size and rotation are stored on the old widget so the swap can show which settings carry
		// over.
		placed().writeInt("boundWidth", 321);
		placed().writeInt("boundHeight", 123);
		placed().writeInt("rotate", 178);
		click(m, app.getString(R.string.SelectWidget));
		Intent select = next(XWConfigActivity.class);
		assertTrue(select.getBooleanExtra("selectWidget", false));

		XWConfigActivity a = Robolectric.buildActivity(XWConfigActivity.class, select).setup().get();
		await("local list", () -> a.localAdapter.getCount() == 3);
		// Position 2 of the newest-first list is beta.
		a.localGrid.performItemClick(null, 2, 2); // beta
		assertTrue(a.isFinishing());
		await("swapped", () -> WidgetManager.getInstance().getWidget(ID) != null
				&& "beta".equals(WidgetManager.getInstance().getWidget(ID).getFolderName()));
		assertEquals(321, PrefsHelper.getInt("widget" + ID, app, "boundWidth", 0));
		assertEquals(123, PrefsHelper.getInt("widget" + ID, app, "boundHeight", 0));
		// The rotation of 178 did not carry over, so the new widget starts at 0.
		assertEquals("the old widget's settings are gone", 0, WidgetManager.getInstance().getWidget(ID).rotation);
	}

	@Test
	public void editOpensTheEditorOnTheWidgetsFolder() {
		XWMenuActivity m = openMenu();
		click(m, app.getString(R.string.item_edit));
		assertEquals("alpha", next(XWidgetEditorActivity.class).getStringExtra("folderName"));
		assertTrue(m.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsChangesShowOnTheHomeWidget() {
		XWMenuActivity m = openMenu();
		click(m, app.getString(R.string.action_settings));
		WidgetPreference p = Robolectric.buildActivity(WidgetPreference.class, next(WidgetPreference.class)).setup().get();
		assertEquals("Alpha", p.findPreference("about").getTitle().toString());

		// scale 50 of the 400x300 cell: 100 px left and right, 75 px above and below
		SeekBar scale = p.findPreference("scale").getView(null, p.getListView()).findViewById(R.id.seekBar1);
		// pad() reads pd1 of the home view; 400 minus half of it is 200, split 100 per side, and
		// 300 minus half is 150, split 75 per side.
		scale.setProgress(50);
		await("scaled", () -> pad(R.id.pd1, false) == 100 && pad(R.id.pd1, true) == 75);
		assertEquals(50, app.getSharedPreferences("widget" + ID, 0).getInt("scale", 0));
		// aligned to the top: nothing above, all the room below
		((ListPreference) p.findPreference("align")).setValue("1");
		// Aligned top, the whole 150 px of spare height moves to pd2 below.
		await("aligned top", () -> pad(R.id.pd1, true) == 0 && pad(R.id.pd2, true) == 150);
		// turned half round about the middle: the circle moves to the bottom-right corner
		SeekBar rotate = p.findPreference("rotate").getView(null, p.getListView()).findViewById(R.id.seekBar1);
		rotate.setProgress(180);
		// Half a turn about the centre maps the circle's centre (20,20) to (400-20, 300-20) =
		// (380,280).
		await("rotated", () -> shown().getPixel(380, 280) == RED && shown().getPixel(20, 20) != RED);

		// "choose what a click opens" runs once, then the click goes back to the menu
		((ListPreference) p.findPreference("onClick")).setValue("!open=@");
		// Choosing "!open=@" starts the app picker while the stored and running onClick stay
		// "!openMenu" until an app is picked.
		Intent picker = next(ShortcutCoreActivity.class);
		assertEquals("!openMenu", app.getSharedPreferences("widget" + ID, 0).getString("onClick", null));
		assertEquals("!openMenu", placed().getOnClick());
		// the app picked there is what a click of the widget opens from now on
		ShortcutCoreActivity apps = Robolectric.buildActivity(ShortcutCoreActivity.class, picker).setup().get();
		GridView grid = apps.findViewById(R.id.grid);
		await("apps", () -> grid.getAdapter().getCount() > 0);
		// The first app of the grid is picked, and OK stores it as an "!open=#Intent" action.
		grid.performItemClick(null, 0, 0);
		apps.findViewById(R.id.button_ok).performClick();
		assertTrue(app.getSharedPreferences("widget" + ID, 0).getString("onClick", "").startsWith("!open=#Intent"));
		// A click on the home view's background now starts the picked app; the assertion expects
		// its launcher, XWSplashActivity, so the first grid entry is this app.
		home().findViewById(R.id.bglayout).performClick();
		assertEquals(XWSplashActivity.class.getName(), next(XWSplashActivity.class).getComponent().getClassName());
		((CheckBoxPreference) p.findPreference("usesLocalLang")).setChecked(true);
		// Leaving with back applies the usesLocalLang checkbox to the running widget.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		assertTrue(placed().isLocalLangEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void floatingWindowRowShowsTheWidgetInAWindowThatDragsAndIsRemoved() {
		// The floating row closes the menu and adds an XWidgetView to the window manager,
		// registered in WidgetManager under the view's id.
		XWMenuActivity m = openMenu();
		click(m, app.getString(R.string.add_floating_widget));
		assertTrue(m.isFinishing());
		XWidgetView v = floatingView();
		assertNotNull("a floating window", v);
		AbstractWidget floating = WidgetManager.getInstance().getWidget(v.getId());
		assertEquals("alpha", floating.getFolderName());
		// the window is the widget's size and shows it: the red circle at its top left
		await("loaded", () -> floating.findElementByName("circ1") != null && !floating.isHotspotsInited());
		// measure(0, 0) passes UNSPECIFIED both ways, so the view reports its own wanted size, the
		// widget's 400 px.
		v.measure(0, 0);
		assertEquals(400, v.getMeasuredWidth());
		Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(shot));
		assertEquals(Color.RED, shot.getPixel(20, 20));
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, lp.type);

		// A drag from (10,10) to (60,40) moves the window by 60-10 = 50 across and 40-10 = 30
		// down, the values expected in lp.x and lp.y.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 40, 0));
		lp = (WindowManager.LayoutParams) v.getLayoutParams();
		assertEquals(50, lp.x);
		assertEquals(30, lp.y);

		// A long click removes both the window and the widget it ran.
		v.performLongClick();
		assertNull(floatingView());
		assertNull(WidgetManager.getInstance().getWidget(v.getId()));
	}

	// ---------------------------------------------------------------- about, info, widget about

	@Test
	public void aboutInfoAndWidgetAboutScreensShowTheirContentAndClose() throws Exception {
		XWConfigActivity a = configure();
		// The about screen shows "1.0" after the version label, and a click on its info text opens
		// the site and closes the screen.
		shadowOf(a).clickMenuItem(R.id.action_about);
		XWAboutActivity about = Robolectric.buildActivity(XWAboutActivity.class, next(XWAboutActivity.class)).setup().get();
		assertEquals(app.getString(R.string.ver) + " 1.0", ((TextView) about.findViewById(R.id.textver)).getText().toString());
		about.findViewById(R.id.textinfo).performClick();
		assertEquals("http://www.appsite.example", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(about.isFinishing());

		shadowOf(a).clickMenuItem(R.id.action_info);
		XWInfoActivity info = Robolectric.buildActivity(XWInfoActivity.class, next(XWInfoActivity.class)).setup().get();
		// The expected text is read from the source assets relative to the working directory, so
		// the test has to run from the project root.
		String html = new String(Files.readAllBytes(new File("src/main/assets/info.html").toPath()), StandardCharsets.UTF_8);
		assertEquals(Html.fromHtml(html).toString(), ((TextView) info.findViewById(R.id.textinfo)).getText().toString());
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(info.isFinishing());

		// the widget settings' "about" row
		XWMenuActivity m = openMenu();
		click(m, app.getString(R.string.action_settings));
		WidgetPreference p = Robolectric.buildActivity(WidgetPreference.class, next(WidgetPreference.class)).setup().get();
		Preference row = p.findPreference("about");
		// The "about" preference carries the intent that opens the widget's own about screen.
		WidgetAboutActivity w = Robolectric.buildActivity(WidgetAboutActivity.class, row.getIntent()).setup().get();
		assertEquals("Alpha", ((TextView) w.findViewById(R.id.text_title)).getText().toString());
		assertEquals("by Ann", ((TextView) w.findViewById(R.id.text_author)).getText().toString());
		assertEquals("Alpha is a test widget", ((TextView) w.findViewById(R.id.text_desc)).getText().toString());
		// Width 8 identifies the 8x8 Icon.png the widgetFolder helper writes.
		assertEquals("the widget's Icon.png", 8, ((BitmapDrawable) ((ImageView) w.findViewById(R.id.image_preview)).getDrawable()).getBitmap().getWidth());
		w.findViewById(R.id.text_desc).performClick();
		assertTrue(w.isFinishing());
	}

	// ---------------------------------------------------------------- crash report

	@Test
	public void aCrashIsKeptAndTheNextStartsReportReachesTheServer() throws Exception {
		// The crash is stored as "[class name]:message" under crash_exception.
		crash(new IllegalStateException("boom"));
		assertEquals("[java.lang.IllegalStateException]:boom", PrefsHelper.getString(app, "crash_exception", null));

		// The form opens from the stored crash on the next handler init.
		CrashReportActivity r = reportForm();
		((EditText) r.findViewById(R.id.editEmail)).setText("ann@example.com");
		((EditText) r.findViewById(R.id.editReport)).setText("tapped the clock");
		r.findViewById(R.id.button_ok).performClick();
		await("sent", r::isFinishing);
		assertEquals("Submit Success!", ShadowToast.getTextOfLatestToast());
		String kept = new String(Files.readAllBytes(server.getCrashReportFile().toPath()), StandardCharsets.UTF_8);
		// The server's kept report shows the form fields, the stored crash and the app version as
		// posted fields.
		assertTrue(kept, kept.contains("email=ann@example.com") && kept.contains("description=tapped the clock")
				&& kept.contains("phone=[java.lang.IllegalStateException]:boom") && kept.contains("appVersion=1.0"));
		assertEquals("report_email kept", "ann@example.com", PrefsHelper.getString(app, "report_email", null));
	}

	@Test
	public void withTheServerDownTheReportSaysItFailed() throws Exception {
		crash(new RuntimeException("down"));
		CrashReportActivity r = reportForm();
		// Stopped after the form is built, so the submit itself meets a down server.
		server.stop();
		Button ok = r.findViewById(R.id.button_ok);
		ok.performClick();
		// The button stays disabled while the send is under way and is enabled again after the
		// failure.
		assertFalse(ok.isEnabled());
		await("failed", () -> "Submit Failed!".equals(ShadowToast.getTextOfLatestToast()) && ok.isEnabled());
		assertFalse(r.isFinishing());
	}

	// ---------------------------------------------------------------- rules

	/** A search in the file browser drops the marks set on the list before it. */
	@Test
	public void fileBrowserSearchClearsTheSelection() throws Exception {
		// Two files, a.png and b.png, so a search for "b" leaves one row.
		File root = tmp.newFolder("pick");
		new File(root, "a.png").createNewFile();
		new File(root, "b.png").createNewFile();
		FileListAdapter adapter = new FileListAdapter(app, root, null);
		// Position 0 is a.png; the search below then finds only b.png, and no selection survives
		// it.
		adapter.toggleSelection(0); // a.png
		adapter.search("b");
		await("found", () -> adapter.getCount() == 1);
		assertTrue(adapter.getSelectedFiles().isEmpty());
	}

	/** A folder's count in the file browser counts what the filter takes in that folder. */
	@Test
	public void fileBrowserCountsTheEntriesOfAFolder() throws Exception {
		File root = tmp.newFolder("browse");
		File sub = new File(root, "sub");
		new File(sub, "one").mkdirs();
		new File(sub, "two").mkdirs();
		new File(sub, "file.txt").createNewFile();
		// The filter takes only folders, so root lists just "sub", whose count is its two folders,
		// not file.txt.
		FileFilter dirs = File::isDirectory;
		FileListAdapter adapter = new FileListAdapter(app, root, dirs);
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, new ListView(app));
		TextView size = row.findViewById(R.id.size);
		await("count", () -> size.getText().toString().startsWith("2"));
	}

	// ---------------------------------------------------------------- helpers

	private XWConfigActivity configure() {
		// The app widget id extra names the widget being configured, as the home screen would pass
		// it.
		Intent i = new Intent(app, XWConfigActivity.class);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
		XWConfigActivity a = Robolectric.buildActivity(XWConfigActivity.class, i).setup().get();
		// All three local folders must be listed before the test goes on.
		await("local list", () -> a.localAdapter != null && a.localAdapter.getCount() == 3);
		// the icons load on worker threads; once all show, nothing of this screen is left running
		await("icons", () -> {
			// Every visible icon must have its drawable and there must be three children, so no
			// icon load is still running.
			for (int c = 0; c < a.localGrid.getChildCount(); c++)
				if (((ImageView) a.localGrid.getChildAt(c).findViewById(R.id.icon)).getDrawable() == null) return false;
			return a.localGrid.getChildCount() == 3;
		});
		return a;
	}

	/** Places the widget through the configure screen and waits until the home screen runs it. */
	private AbstractWidget place() {
		XWConfigActivity a = configure();
		// Position 0 of the newest-first list is alpha.
		a.localGrid.performItemClick(null, 0, 0); // alpha, the newest
		return placed();
	}

	private AbstractWidget placed() {
		// A non-empty menu proves the layout was loaded, as LAYOUT has exactly one menu item.
		await("widget on the home screen", () -> WidgetManager.getInstance().getWidget(ID) != null
				&& WidgetManager.getInstance().getWidget(ID).getMenuItems().size() > 0);
		return WidgetManager.getInstance().getWidget(ID);
	}

	/** A background click on the placed widget, as its PendingIntent sends it. */
	private XWMenuActivity openMenu() {
		place();
		// The receiver gets the same extras the widget's PendingIntent would carry and is called
		// directly.
		Intent click = new Intent(app, XWidgetClickReceiver.class);
		click.putExtra("bgClick", true);
		click.putExtra("appWidgetId", ID);
		new XWidgetClickReceiver().onReceive(app, click);
		return Robolectric.buildActivity(XWMenuActivity.class, next(XWMenuActivity.class)).setup().get();
	}

	private static void click(XWMenuActivity m, String caption) {
		ListView list = m.findViewById(R.id.menulistview);
		// Searches rows by caption, so the checks do not depend on where the menu places its
		// entries.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (caption.equals(((MenuEntry) list.getAdapter().getItem(i)).title)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no row " + caption);
	}

	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Rows are joined with "|", matching the expected string in the menu test.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(i > 0 ? "|" : "").append(((MenuEntry) list.getAdapter().getItem(i)).title);
		return s.toString();
	}

	private static String folders(XWConfigActivity a) {
		StringBuilder s = new StringBuilder();
		// Folder names are joined with single spaces, matching the expected strings such as "alpha
		// gamma beta".
		for (int i = 0; i < a.localAdapter.getCount(); i++)
			s.append(i > 0 ? " " : "").append(a.localAdapter.getItemAt(i).folderName);
		return s.toString();
	}

	private static boolean highlighted(ListView categories, int position) {
		View row = categories.getAdapter().getView(position, null, categories);
		// A chosen category row has the 0xff33b5e5 background; any other background is not
		// highlighted.
		return row.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) row.getBackground()).getColor() == 0xff33b5e5;
	}

	/** Size of a padding view of the home widget (TextView.setWidth/setHeight). */
	private int pad(int id, boolean height) {
		TextView v = home().findViewById(id);
		// TextView.setWidth and setHeight set the minimum and maximum together, so the maximum
		// gives the size without a layout pass.
		return height ? v.getMaxHeight() : v.getMaxWidth();
	}

	private View home() {
		// Idling lets the pending widget update reach the app widget manager before its view is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
	}

	private Bitmap shown() {
		ImageView img = home().findViewById(R.id.img);
		// The widget's picture is a bitmap set on the img view of the home layout.
		return ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	private XWidgetView floatingView() {
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// Only an attached XWidgetView counts, so a window already removed reads as none.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v instanceof XWidgetView && v.isAttachedToWindow()) return (XWidgetView) v;
		return null;
	}

	/** The process's uncaught-exception handler meets a crash; the process exit is refused. */
	private void crash(Throwable e) {
		// The temporary SecurityManager allows everything except exit, which it turns into a
		// SecurityException.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			// The handler is expected to end the process; the refused exit throws, and reaching
			// the next line means it did not exit.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			fail("the process should have ended");
		} catch (SecurityException expected) {
		} finally {
			// The earlier manager is restored on every path, so later tests may exit normally.
			System.setSecurityManager(old);
			// the process ended, and a new one starts with the flag cleared
			CrashHandler.handlingCrash = false;
		}
	}

	/** The next start of a fresh install (XWLib.onCreate inits the handler) opens the report form. */
	private CrashReportActivity reportForm() {
		// Init again stands for the next start: it sees the stored crash and starts the report
		// form.
		CrashHandler.getInstance().init(app);
		Intent form = next(CrashReportActivity.class);
		return Robolectric.buildActivity(CrashReportActivity.class, form).setup().get();
	}

	private Intent next(Class<?> activity) {
		// Idling runs the posted work that starts activities.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> seen = new ArrayList<>();
		Intent i;
		// Takes started intents in order, returns the first one for the wanted activity and drops
		// those before it; any later ones stay queued.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) return i;
			seen.add(String.valueOf(i));
		}
		// The message lists every intent passed over, to show what the app started instead.
		fail("no " + activity.getSimpleName() + " started; saw " + seen);
		return null;
	}

	/** A widget folder with its icon, last changed at the given time. */
	private static void widgetFolder(String folder, String name, int category, long modified) throws IOException {
		File dir = TestSupport.widgetFolder(folder, name, category, LAYOUT);
		// An 8x8 blue PNG icon, whose width the widget about test checks.
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "Icon.png"))) {
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The timestamp is set last because writing the icon into the folder changes its
		// modification time.
		dir.setLastModified(modified);
	}
}
