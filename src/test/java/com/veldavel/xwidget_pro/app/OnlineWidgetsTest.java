/*
 * Exercises the gallery's online list, the download detail page and service, the .xwp unpacker and
 * the update check against a local HTTP server that each test starts on a free port. The
 * xwidget.server system property points the app at that server. Packages are written into a
 * temporary folder the server serves, and each gets a file time from its number, so a higher
 * number is newer. Activities are built with Robolectric and awaited until loading ends. Started
 * intents are then read from the application shadow, and services are built and started by hand.
 * The helpers recover a package folder from an item's link to compare orders.
 */
package com.veldavel.xwidget_pro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.veldavel.xwidget_pro.TestSupport.await;
import static com.veldavel.xwidget_pro.TestSupport.writePackage;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.DownloadWidgetActivity;
import com.veldavel.xwidget_pro.DownloadWidgetService;
import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.XWUnzipWidget;
import com.veldavel.xwidget_pro.util.FeedItem;
import com.veldavel.xwidget_pro.util.ImageLoader;
import com.veldavel.xwidget_pro.util.PagedList;
import com.veldavel.xwidget_pro.util.WebImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The online widget list, the detail page and its download, installing a .xwp file and the update
 * check, from the gallery with the stand-in server running and xwidget.server pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineWidgetsTest {

	/**
	 * A fresh folder per test holds the served packages and the empty list file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The smallest layout used for every package: an empty 100x100 window.
	 */
	private static final String LAYOUT = "<xul version=\"1.0\"><window width=\"100\" height=\"100\"></window><cores></cores></xul>";
	private Application app;
	private File packages;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		packages = tmp.newFolder("packages");
		// Port 0 lets the server take a free port; getUrl reports the one it got.
		server = new StandInServer(0, packages);
		server.start();
		System.setProperty("xwidget.server", server.getUrl());
		// The online category is kept statically; loading a (any) cached list with -1 resets it to "all".
		File empty = tmp.newFile("empty.xml");
		WidgetManager.getInstance().loadWidgetList(empty, -1);
	}

	@After
	public void tearDown() {
		server.stop();
		// Both are undone so the next test's server and property start clean.
		System.clearProperty("xwidget.server");
	}

	@Test
	public void onlineTabListsTheStandInsWidgetsWithImagesAndPagesOn() throws Exception {
		// Writes w01..w12.
		addPackages(12);
		XWMainActivity a = startGallery();

		assertEquals(12, a.onlineAdapter.getWidgetList().size());
		// The list holds all 12 items, but the adapter shows a first page of 10.
		assertEquals("first page", 10, a.onlineAdapter.getCount());
		View row = a.onlineAdapter.getView(0, null, a.getListView());
		FeedItem newest = a.onlineAdapter.getWidget(0);
		// The newest package is w12, and titleLetter(12) = (61 % 12) = 1 gives "Title B".
		assertEquals("Title " + titleLetter(12), newest.getTitle());
		assertEquals(newest.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.info)).getText().toString().contains("Author 12"));
		final WebImageView img = (WebImageView) row.findViewById(R.id.img);
		// Row images load asynchronously, so the test waits for a bitmap drawable.
		await("row image", () -> img.getDrawable() instanceof BitmapDrawable);

		// Clicking the footer loads the next page. With 12 items, the second page ends the list
		// and the footer hides.
		footer(a).performClick();
		await("next page", () -> a.onlineAdapter.getCount() == 12);
		assertEquals("no more pages", View.GONE, a.footerView.findViewById(R.id.layout).getVisibility());
	}

	@Test
	public void onlineTabFiltersByCategoryAndSearchText() throws Exception {
		addPackages(12);
		XWMainActivity a = startGallery();

		// Slide menu row 1 is the first category: widget.xwl category 1, feed category 0.
		ListView categories = (ListView) a.slidingMenu.getMenu().findViewById(R.id.categoryListView);
		categories.performItemClick(null, 1, 1);
		// Category 1 holds the packages where i % 3 + 1 == 1, that is w03, w06, w09 and w12, which
		// makes 4 items.
		await("category list", () -> !a.onlineAdapter.isLoading() && a.onlineAdapter.getWidgetList() != null
				&& a.onlineAdapter.getWidgetList().size() == 4);
		for (int i = 0; i < 4; i++)
			assertEquals("0", a.onlineAdapter.getWidget(i).getCategory());

		categories.performItemClick(null, 0, 0);
		await("all categories", () -> !a.onlineAdapter.isLoading() && a.onlineAdapter.getWidgetList().size() == 12);

		((EditText) a.findViewById(R.id.searchEdit)).setText("MOON");
		assertEquals(1, a.onlineAdapter.getCount());
		assertEquals("Title " + titleLetter(5), a.onlineAdapter.getWidget(0).getTitle());
		((EditText) a.findViewById(R.id.searchEdit)).setText("");
		// Clearing the text brings back the first page of 10.
		assertEquals(10, a.onlineAdapter.getCount());
	}

	@Test
	public void onlineTabSortsByTimeTitleDownloadsAndRating() throws Exception {
		addPackages(4);
		// w02 is fetched twice and w03 once, so the download counts are 2, 1, 0 and 0.
		fetch("/widgets/w02.xwp");
		fetch("/widgets/w02.xwp");
		fetch("/widgets/w03.xwp");
		XWMainActivity a = startGallery();

		assertEquals("time", "w04 w03 w02 w01", order(a));
		shadowOf(a).clickMenuItem(R.id.online_sort_title);
		// Titles: w01 "Title G", w02 "Title L", w03 "Title E", w04 "Title J".
		assertEquals("title", "w03 w01 w04 w02", order(a));
		shadowOf(a).clickMenuItem(R.id.online_sort_download);
		// Only the first two entries are compared, because w01 and w04 both have 0 downloads and
		// their order is not fixed.
		assertEquals("downloads", "w02 w03", order(a).substring(0, 7));
		shadowOf(a).clickMenuItem(R.id.online_sort_rating);
		// StarCountComparator: fewest stars first (the stand-in gives a star a download).
		assertTrue("rating", order(a).endsWith("w03 w02"));
		shadowOf(a).clickMenuItem(R.id.online_sort_modify_time);
		assertEquals("w04 w03 w02 w01", order(a));
	}

	@Test
	public void refreshFetchesTheFeedAgain() throws Exception {
		addPackages(2);
		XWMainActivity a = startGallery();
		assertEquals(2, a.onlineAdapter.getWidgetList().size());

		// w03 is newer than w01 and w02, so it appears first after the refresh.
		addPackage("w03.xwp", "w03", "Fresh", "Author 3", "new one", 1, 3);
		// Fetched before the refresh so the refreshed feed carries w01's new count.
		fetch("/widgets/w01.xwp");
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		await("refreshed list", () -> !a.onlineAdapter.isLoading() && a.onlineAdapter.getWidgetList().size() == 3);
		assertEquals("Fresh", a.onlineAdapter.getWidget(0).getTitle());
		assertEquals("1", item(a, "w01").getDownloads());
	}

	@Test
	public void withTheServerStoppedTheOnlineTabSaysTheDownloadFailed() throws Exception {
		addPackages(1);
		// The server stops before the gallery starts, so the first feed request fails.
		server.stop();
		XWMainActivity a = startGallery();
		assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.onlineAdapter.getCount());
	}

	@Test
	public void detailPageShowsTheItemAndDownloadInstallsIt() throws Exception {
		addPackages(3);
		XWMainActivity a = startGallery();
		// The list is newest first, so the last index is w01. The list view position is one more
		// than the index because of the header row in front.
		int position = a.onlineAdapter.getWidgetList().size() - 1; // w01, the oldest
		a.getListView().performItemClick(null, position + 1, 0);
		Intent detail = nextStarted(false, DownloadWidgetActivity.class.getName());

		DownloadWidgetActivity d = Robolectric.buildActivity(DownloadWidgetActivity.class, detail).setup().get();
		assertEquals("Title " + titleLetter(1), ((TextView) d.findViewById(R.id.textapp)).getText().toString());
		String info = ((TextView) d.findViewById(R.id.textver)).getText().toString();
		// The info line carries the author, the size, a count of 0 and the package's date.
		assertTrue(info, info.contains("Author 1") && info.contains("1 KB") && info.contains(": 0")
				&& info.contains("2024-01-01"));
		assertEquals("description 1", ((TextView) d.findViewById(R.id.textdesc)).getText().toString());
		final ImageView img = (ImageView) d.findViewById(R.id.img);
		await("detail image", () -> img.getDrawable() instanceof BitmapDrawable);

		d.findViewById(R.id.download_button).performClick();
		assertTrue(d.isFinishing());
		Intent download = nextStarted(true, DownloadWidgetService.class.getName());
		// Robolectric does not run started services itself, so the captured intent is used to
		// build and start the service.
		Robolectric.buildService(DownloadWidgetService.class, download).create().startCommand(0, 1);
		final File xwl = new File(XWLib.getWidgetsDirectory(), "w01/widget.xwl");
		// Installation counts as done only when widget.xwl is unpacked and the install broadcast
		// has been sent.
		await("installed", () -> xwl.exists() && installBroadcastSent());
		assertEquals(1, server.getDownloads("w01.xwp"));

		assertTrue(localFolders(a).contains("w01"));
	}

	/** A package gone from the server (not found) is reported as a failed download, not installed. */
	@Test
	public void aDownloadTheServerAnswersNotFoundSaysItFailed() throws Exception {
		addPackages(3);
		XWMainActivity a = startGallery();
		int position = a.onlineAdapter.getWidgetList().size() - 1; // w01, the oldest
		// Deleted after the list is loaded, so the feed still shows w01 but the download request
		// finds nothing.
		assertTrue(new File(packages, "w01.xwp").delete());
		a.getListView().performItemClick(null, position + 1, 0);
		Intent detail = nextStarted(false, DownloadWidgetActivity.class.getName());
		DownloadWidgetActivity d = Robolectric.buildActivity(DownloadWidgetActivity.class, detail).setup().get();
		d.findViewById(R.id.download_button).performClick();
		Intent download = nextStarted(true, DownloadWidgetService.class.getName());
		Robolectric.buildService(DownloadWidgetService.class, download).create().startCommand(0, 1);
		// The toast text is the item title, a space, then the download error string.
		String failed = "Title " + titleLetter(1) + " " + app.getString(R.string.download_error);
		await("download failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(installBroadcastSent());
	}

	@Test
	public void openingAnXwpWithXWUnzipWidgetInstallsIt() throws Exception {
		File xwp = new File(Environment.getExternalStorageDirectory(), "Download/moon.xwp");
		writePackage(xwp, "moonclock", "Moon Clock", "Ann", "moon", 2, LAYOUT);
		XWUnzipWidget u = Robolectric
				.buildActivity(XWUnzipWidget.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(xwp))).setup().get();
		// The action button shows once unpacking ends, whether it worked or not.
		await("unpacked", () -> u.actionButton.getVisibility() == View.VISIBLE);
		assertEquals("moon.xwp " + app.getString(R.string.unpacked_success), u.infoText.getText().toString());
		assertTrue(new File(XWLib.getWidgetsDirectory(), "moonclock/main.xul").exists());
		assertTrue(installBroadcastSent());
		u.actionButton.performClick();
		assertTrue(u.isFinishing());

		// A newly started gallery must list the unpacked folder on its local tab.
		assertTrue(localFolders(startGallery()).contains("moonclock"));
	}

	/** A widget file the activity cannot read as a file says so and can be closed. */
	@Test
	public void anXwpOpenedFromAContentUriSaysUnpackingFailed() throws Exception {
		// The content Uri cannot be opened as a file, so unpacking fails and the button only
		// closes the activity.
		XWUnzipWidget u = Robolectric.buildActivity(XWUnzipWidget.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("content://downloads/all_downloads/moon.xwp"))).setup().get();
		await("failed", () -> u.actionButton.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.unpack_failed), u.infoText.getText().toString());
		u.actionButton.performClick();
		assertTrue(u.isFinishing());
	}

	@Test
	public void anXwpWhoseEntryLeavesTheFolderIsRefused() throws Exception {
		File xwp = new File(Environment.getExternalStorageDirectory(), "Download/evil.xwp");
		xwp.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xwp));
		// The entry name climbs one level out of the folder it would be unpacked into. The test
		// checks that nothing appeared at the storage root and that no install broadcast was sent.
		zip.putNextEntry(new ZipEntry("../evil.txt"));
		zip.write(1);
		zip.close();
		XWUnzipWidget u = Robolectric
				.buildActivity(XWUnzipWidget.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(xwp))).setup().get();
		await("refused", () -> u.actionButton.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.unpack_failed), u.infoText.getText().toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "evil.txt").exists());
		assertFalse(installBroadcastSent());
	}

	@Test
	public void checkForUpdateTellsOfANewerVersion() throws Exception {
		XWMainActivity a = startGallery();
		server.setLatestVersion(7, "7.0");
		shadowOf(a).clickMenuItem(R.id.action_check_update);
		// A progress dialog shows while the check runs. It is an AlertDialog too, so the wait
		// below ends only when a different alert dialog appears.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		// The message names both the server's "7.0" and "1.0".
		assertTrue(message, message.contains("7.0") && message.contains("1.0"));
		assertFalse("the progress dialog closes", progress.isShowing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the button's activity start is recorded, then skips other
		// started activities until the market ACTION_VIEW.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(app).getNextStartedActivity();
		while (market != null && !Intent.ACTION_VIEW.equals(market.getAction()))
			market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.veldavel.xwidget_pro", market.getDataString());
	}

	@Test
	public void checkForUpdateSaysThereIsNoneWhenTheAppIsLatest() throws Exception {
		XWMainActivity a = startGallery();
		// Version 1 means no update: the progress dialog closes, a toast says so, and no further
		// alert dialog replaces it.
		server.setLatestVersion(1, "1.0");
		shadowOf(a).clickMenuItem(R.id.action_check_update);
		Dialog progress = ShadowDialog.getLatestDialog();
		await("no update", () -> !progress.isShowing());
		await("toast", () -> app.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("no update dialog", progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aMissingFileShowsTheFileIconAndAFolderTheFolderIcon() throws Exception {
		ImageView view = new ImageView(app);
		// A file that does not exist gets the generic file icon, and a directory gets the folder
		// icon.
		ImageLoader.loadFile(new File(tmp.getRoot(), "missing.png"), view);
		assertEquals(R.drawable.filedialog_file, shadowOf(view.getDrawable()).getCreatedFromResId());
		ImageLoader.loadFile(tmp.getRoot(), view);
		assertEquals(R.drawable.folder, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	// --- helpers ---

	/** Title letters that sort in another order than the packages' dates. */
	private static char titleLetter(int i) {
		// 5 and 12 share no factor, so i = 1..12 give twelve distinct letters, for example 1 gives
		// G and 2 gives L.
		return (char) ('A' + (5 * i + 1) % 12);
	}

	private void addPackages(int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			String name = String.format("w%02d", i);
			// Categories cycle 2, 3, 1, and only w05 has "moon" in its description, for the search
			// test.
			addPackage(name + ".xwp", name, "Title " + titleLetter(i), "Author " + i,
					i == 5 ? "full moon clock" : "description " + i, i % 3 + 1, i);
		}
	}

	private void addPackage(String file, String folder, String title, String author, String desc, int category,
			int day) throws Exception {
		File f = new File(packages, file);
		writePackage(f, folder, title, author, desc, category, LAYOUT);
		// Noon on day i of the month, so w01 is oldest; the time order the tests expect follows
		// these file times.
		f.setLastModified(java.time.LocalDate.of(2024, 1, day).atTime(12, 0)
				.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	private void fetch(String path) throws Exception {
		InputStream in = new URL(server.getUrl() + path).openStream();
		// Reads the response to the end so that the request completes.
		while (in.read() != -1) {
		}
		in.close();
	}

	private XWMainActivity startGallery() {
		XWMainActivity a = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		// Waits until the adapter exists and both the loading and refreshing flags have cleared.
		await("online list", () -> a.onlineAdapter != null && !a.onlineAdapter.isLoading() && !a.refreshing);
		return a;
	}

	private static View footer(XWMainActivity a) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) a.getListView().getAdapter();
		// The last row of the wrapping adapter is the footer.
		return adapter.getView(adapter.getCount() - 1, null, a.getListView());
	}

	/** The package folders of the shown list, e.g. "w04 w03". */
	private static String order(XWMainActivity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.onlineAdapter.getCount(); i++)
			sb.append(i > 0 ? " " : "").append(folderOf(a.onlineAdapter.getWidget(i)));
		return sb.toString();
	}

	private static String folderOf(FeedItem item) {
		String link = item.getLink();
		// Drops the link's path and the 4-character ".xwp", for example ".../w04.xwp" gives "w04".
		return link.substring(link.lastIndexOf('/') + 1, link.length() - 4);
	}

	private static FeedItem item(XWMainActivity a, String folder) {
		PagedList list = a.onlineAdapter.getWidgetList();
		for (int i = 0; i < list.size(); i++)
			if (folderOf(list.getItem(i)).equals(folder))
				return list.getItem(i);
		throw new AssertionError("no item " + folder);
	}

	/** The next started activity or service of that class (others started meanwhile are skipped). */
	private Intent nextStarted(boolean service, String className) {
		while (true) {
			Intent i = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
			// The test fails once the queue is empty without a match.
			assertNotNull(className + " started", i);
			if (i.getComponent() != null && className.equals(i.getComponent().getClassName()))
				return i;
		}
	}

	private boolean installBroadcastSent() {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.veldavel.xwidget_pro.widgetInstallComplete".equals(i.getAction()))
				return true;
		return false;
	}

	/** The folders the gallery's local tab lists. */
	private List<String> localFolders(XWMainActivity a) {
		// Switches to the local tab and waits for a non-empty, finished refresh before reading the
		// folders.
		a.findViewById(R.id.text_local).performClick();
		await("local list", () -> a.localAdapter != null && !a.localAdapter.isRefreshing()
				&& a.localAdapter.getCount() > 0);
		List<String> folders = new ArrayList<String>();
		for (Object o : a.localAdapter.getItems())
			folders.add(((WidgetInfo) o).folderName);
		return folders;
	}
}
