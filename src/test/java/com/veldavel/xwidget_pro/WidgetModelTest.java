/*
 * Builds a widget folder from the inline LAYOUT and generated PNGs, binds widget id 7 to the 1x1
 * provider with that folder chosen in its preferences, then loads it through WidgetManager and
 * reads pixels of the bitmap set on the home-screen ImageView. Some tests first rewrite main.xul
 * with a string replacement of LAYOUT and only then call load. The listener that load adds counts
 * every paint into one field, and each command is followed by awaitPaints with a running total
 * counted from load, not with a number of new paints. The rectangle helpers look either for any
 * visible pixel or for strongly blue ones.
 */
package com.veldavel.xwidget_pro;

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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.app.XWidgetListener;
import com.veldavel.xwidget_pro.appwidget.XWidgetMain1x1;
import com.veldavel.xwidget_pro.view.Hotspot;
import com.veldavel.xwidget_pro.view.ItemElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * A widget folder on external storage that uses every element tag, a hotspot and a menu item is
 * loaded through the widget manager, painted on a worker thread and pushed to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetModelTest {
	/**
	 * Widget id used for the "widget7" preferences name, the AppWidgetManager binding and
	 * loadWidget, so all three must agree.
	 */
	private static final int ID = 7;
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
	/**
	 * Elements are placed so that each one owns its own area for pixel checks, for example the
	 * image at 0..20 and the button at 210..230. The hotspot covers 60..140 by 210..290 and so
	 * contains circ1's square at 70..130 by 220..280. circ2 is 20x20 at 300,220 with scale 2, and
	 * the hit-test test depends on that.
	 */
	private static final String LAYOUT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xul version=\"1.0\">\n"
			+ "<window name=\"w\" width=\"400\" height=\"300\">\n"
			+ "<image name=\"img1\" src=\"red.png\" left=\"0\" top=\"0\" width=\"20\" height=\"20\"/>\n"
			+ "<text name=\"txt1\" text=\"MMMM\" font.size=\"24\" font.fill.color=\"#FF0000FF\" left=\"30\" top=\"0\" width=\"100\" height=\"40\"/>\n"
			+ "<layer name=\"layer1\" left=\"140\" top=\"0\" width=\"60\" height=\"40\" background.solidColor.enabled=\"true\" background.solidColor.color=\"#FF00FF00\">\n"
			+ "  <image name=\"layimg\" src=\"blue.png\" left=\"10\" top=\"10\" width=\"20\" height=\"20\"/>\n</layer>\n"
			+ "<button name=\"btn1\" srcUp=\"green.png\" left=\"210\" top=\"0\" width=\"20\" height=\"20\"/>\n"
			+ "<rotator name=\"rot1\" src=\"bar.png\" hAlign=\"1\" vAlign=\"1\" rotate.angle=\"90\" left=\"240\" top=\"0\" width=\"40\" height=\"40\"/>\n"
			+ "<numbImage name=\"num1\" src=\"digits.png\" values=\"42\" left=\"290\" top=\"0\" width=\"20\" height=\"10\"/>\n"
			+ "<progressBar name=\"bar1\" percent=\"50\" fore.draw.solidColor.color=\"#FF0000FF\" back.draw.solidColor.enabled=\"true\" back.draw.solidColor.color=\"#FFFF0000\" left=\"0\" top=\"50\" width=\"100\" height=\"20\"/>\n"
			+ "<progressBar name=\"bar2\" percent=\"25\" direction=\"1\" fore.draw.solidColor.enabled=\"false\" fore.draw.texture.enabled=\"true\" fore.draw.texture.src=\"blue.png\" left=\"0\" top=\"80\" width=\"20\" height=\"80\"/>\n"
			+ "<text name=\"txt2\" prefix=\"T:\" text=\"25\" interceptStart=\"1\" interceptLength=\"10\" font.size=\"20\" left=\"30\" top=\"80\" width=\"70\" height=\"30\"/>\n"
			+ "<cal name=\"cal1\" weekText=\"S,M,T,W,T,F,S\" left=\"110\" top=\"50\" width=\"280\" height=\"160\"/>\n"
			+ "<roundLine name=\"ring1\" percent=\"100\" lineSize=\"10\" fore.color=\"#FFFF0000\" back.color=\"#FF0000FF\" left=\"0\" top=\"220\" width=\"60\" height=\"60\"/>\n"
			+ "<circle name=\"circ1\" fill.color=\"#FF00FF00\" left=\"70\" top=\"220\" width=\"60\" height=\"60\"/>\n"
			+ "<line name=\"line1\" lineType=\"2\" pen.size=\"4\" pen.dash=\"2\" pen.color=\"#FF0000FF\" left=\"140\" top=\"220\" width=\"60\" height=\"60\"/>\n"
			+ "<pie name=\"pie1\" percent=\"25\" fore.color=\"#FFFF0000\" back.color=\"#FF0000FF\" left=\"210\" top=\"220\" width=\"60\" height=\"60\"/>\n"
			+ "<circle name=\"circ2\" scale=\"2\" left=\"300\" top=\"220\" width=\"20\" height=\"20\"/>\n"
			+ "</window>\n"
			+ "<menu><item caption=\"Next month\" onClick=\"!cmd=cal1,GoNextMonth\"/></menu>\n"
			+ "<hotspots><hotspot left=\"60\" top=\"210\" width=\"80\" height=\"80\" onClick=\"!ShowHideObj=circ1|line1\"/></hotspots>\n"
			+ "</xul>\n";

	private XWLib app;
	/**
	 * Raised by the listener that load adds; awaitPaints polls it against a total counted since
	 * load.
	 */
	private int paints;

	@Before
	public void setUp() throws IOException {
		// Storage is marked mounted before any widget folder or PNG is written, because the folder
		// lives on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (XWLib) RuntimeEnvironment.getApplication();
		// Later tests write their main.xul to XWLib.getWidgetsDirectory() + "modeltest", so that
		// is where this folder is expected to be.
		File dir = TestSupport.widgetFolder("modeltest", "Model test", 1, LAYOUT);
		png(new File(dir, "red.png"), solid(20, 20, RED));
		png(new File(dir, "green.png"), solid(20, 20, GREEN));
		png(new File(dir, "blue.png"), solid(20, 20, BLUE));
		png(new File(dir, "bar.png"), solid(40, 10, RED));
		// A strip of ten 10x10 cells in which cell n is filled with digitColor(n). A digit drawn
		// from the strip can then be told by its colour, for example the "4" of "42" reads
		// digitColor(4).
		Bitmap digits = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
		for (int n = 0; n < 10; n++) {
			for (int x = 0; x < 10; x++) for (int y = 0; y < 10; y++) digits.setPixel(n * 10 + x, y, digitColor(n));
		}
		png(new File(dir, "digits.png"), digits);
		// the configure screen's choice, and the widget placed on the home screen
		app.getSharedPreferences("widget" + ID, 0).edit().putString("folderName", "modeltest").commit();
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, XWidgetMain1x1.class);
		// Same size as the layout's 400x300 window, and the first test expects a bitmap 400 wide.
		info.minWidth = 400;
		info.minHeight = 300;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(ID, info);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void widgetFolderLoadsAndPaintsEachElementOnTheHomeScreen() {
		// load returns only after the first paint and checks that the one hotspot was parsed.
		AbstractWidget widget = load();
		Bitmap b = shown();
		assertEquals(400, b.getWidth());
		assertEquals(RED, b.getPixel(10, 10));                      // image
		assertTrue(hasInk(b, 30, 0, 130, 40, true));               // text
		assertEquals(GREEN, b.getPixel(145, 5));                   // layer background
		assertEquals(BLUE, b.getPixel(160, 20));                   // image inside the layer
		assertEquals(GREEN, b.getPixel(220, 10));                  // button
		// The 40x10 bar, turned 90 degrees and centred in its 40x40 box at x 240, becomes a
		// 10-wide column around x 260. So (260,5) is red and (245,20) stays transparent.
		assertEquals(RED, b.getPixel(260, 5));                     // rotator, turned upright
		assertEquals(0, b.getPixel(245, 20));
		assertEquals(digitColor(4), b.getPixel(295, 5));           // numbImage "42"
		assertEquals(digitColor(2), b.getPixel(305, 5));
		// At 50%, the 100-wide bar has its blue fore part on 0..50 and the red back part showing
		// on 50..100.
		assertEquals(BLUE, b.getPixel(25, 60));                    // progress bar at 50%
		assertEquals(RED, b.getPixel(75, 60));
		// bar2 covers y 80..160. At 25% filling upward, the texture occupies about 140..160, so y
		// 155 is blue and y 100 is empty.
		assertEquals(BLUE, b.getPixel(10, 155));                   // textured bar filling upward
		assertEquals(0, b.getPixel(10, 100));
		assertTrue(hasInk(b, 30, 80, 50, 110, false));             // "T:" and, with an oversize
		assertTrue(hasInk(b, 60, 80, 100, 110, false));            // interceptLength, "25"
		assertTrue(hasInk(b, 110, 50, 390, 210, false));           // calendar
		// The ring sits at 0..60 by 220..280 with lineSize 10. (30,224) lies in the top of the
		// band at 100%, and the centre (30,250) is not filled.
		assertEquals(RED, b.getPixel(30, 224));                    // ring, hollow inside
		assertEquals(0, b.getPixel(30, 250));
		assertEquals(GREEN, b.getPixel(100, 250));                 // circle
		// (72,222) is inside circ1's bounding box but outside the circle.
		assertEquals(0, b.getPixel(72, 222));
		assertEquals(BLUE, b.getPixel(142, 220));                  // dotted line along the top edge
		assertEquals(0, b.getPixel(146, 220));
		// The centre of line1's box is empty, so the line is not drawn across the box.
		assertEquals(0, b.getPixel(170, 250));
		// The pie centre is (240,250). A quarter from twelve o'clock, going clockwise, is the
		// upper-right quadrant, so (255,230) is red and the two left-hand points show the blue
		// back colour.
		assertEquals(RED, b.getPixel(255, 230));                   // pie: 25% from twelve o'clock
		assertEquals(BLUE, b.getPixel(225, 230));
		assertEquals(BLUE, b.getPixel(225, 270));

		// (100,250) lies inside the hotspot rectangle 60..140 by 210..290.
		Hotspot hs = widget.findHotspot(100, 250);
		assertNotNull(hs);
		assertEquals("!ShowHideObj=circ1|line1", hs.getOnClick());
		assertEquals("Next month", ((ItemElement) widget.getMenuItems().get(0)).getCaption());
		// the hotspot's click area on the home screen is sized to it and waits, hidden, for the
		// first resize
		TextView hst1 = homeScreen().findViewById(R.id.hst1);
		// 80 is the hotspot's width in the layout.
		assertEquals(80, hst1.getMaxWidth());
		assertEquals(View.GONE, hst1.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUnnamedElementInALayerLeavesTheElementsAfterTheLayerAtTopLevel() throws IOException {
		// Adds a nameless image as the last child of layer1. btn1 comes right after the layer, so
		// it must still be parsed at top level and drawn at x 210.
		TestSupport.write(new File(XWLib.getWidgetsDirectory() + "modeltest", "main.xul"),
				LAYOUT.replace("</layer>", "  <image src=\"blue.png\" left=\"40\" top=\"10\" width=\"5\" height=\"5\"/>\n</layer>"));
		AbstractWidget widget = load();
		assertNull(widget.findElementByName("btn1").getParentElement());
		assertEquals(GREEN, shown().getPixel(220, 10));            // button, where the layout puts it
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textWithAPrefixButNoTextAttributeShowsThePrefix() throws IOException {
		// txt2 keeps its "T:" prefix but loses its text attribute
		TestSupport.write(new File(XWLib.getWidgetsDirectory() + "modeltest", "main.xul"),
				LAYOUT.replace("text=\"25\" ", ""));
		load();
		// The prefix area has ink and the area where "25" used to be has none.
		assertTrue(hasInk(shown(), 30, 80, 50, 110, false));
		assertFalse(hasInk(shown(), 60, 80, 100, 110, false));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageInThumbnailModeShowsItsWidgetRelativeSrc() throws IOException {
		// "src=\"red.png\"" occurs only on img1, so only that image gets thumbnailMode.
		TestSupport.write(new File(XWLib.getWidgetsDirectory() + "modeltest", "main.xul"),
				LAYOUT.replace("src=\"red.png\"", "src=\"red.png\" thumbnailMode=\"true\""));
		load();
		assertEquals(RED, shown().getPixel(10, 10));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeImgSrcRepaintsTheImageAndSurvivesAReload() {
		AbstractWidget widget = load();
		// Paint 2 is the repaint for the new src. The check below shows the change outlasts
		// reload, which is paint 3.
		XWLib.handleCommand(widget, "!ChangeImgSrc=img1,green.png");
		awaitPaints(2);
		assertEquals(GREEN, shown().getPixel(10, 10));
		widget.reload();
		awaitPaints(3);
		assertEquals(GREEN, shown().getPixel(10, 10));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hotspotShowHideObjTogglesElementsAndSurvivesAReload() {
		AbstractWidget widget = load();
		Hotspot hs = widget.findHotspot(100, 250);
		// circ1's change starts a paint; line1's arrives during it and is painted after it
		XWLib.dispatchCommand(widget, hs.getCore(), hs.getOnClick());
		// One paint from load plus the two started by the toggles.
		awaitPaints(3);
		assertEquals(0, shown().getPixel(100, 250));
		widget.reload();
		awaitPaints(4);
		// After the reload both circ1 and line1 stay hidden: the circle centre and the first dash
		// pixel (142,220) are empty.
		assertEquals(0, shown().getPixel(100, 250));
		assertEquals(0, shown().getPixel(142, 220));
		// A second click toggles both back, which costs two more paints and brings the total to 6.
		XWLib.dispatchCommand(widget, hs.getCore(), hs.getOnClick());
		awaitPaints(6);
		assertEquals(GREEN, shown().getPixel(100, 250));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuCmdMovesTheCalendarToNextMonthAndBack() {
		AbstractWidget widget = load();
		// The calendar first shows the current month.
		Calendar month = Calendar.getInstance();
		assertMonthShown(shown(), month);
		ItemElement item = (ItemElement) widget.getMenuItems().get(0);
		XWLib.dispatchCommand(widget, item.getCore(), item.getOnClick());
		awaitPaints(2);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, 1);
		assertMonthShown(shown(), month);
		// GoToday brings the view back to the current month in the third paint.
		XWLib.handleCommand(widget, "!cmd=cal1,GoToday");
		awaitPaints(3);
		assertMonthShown(shown(), Calendar.getInstance());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuCmdTwiceMovesTheCalendarTwoMonthsAhead() {
		AbstractWidget widget = load();
		ItemElement item = (ItemElement) widget.getMenuItems().get(0);
		// Each menu click adds one paint: 2 after the first, 3 after the second.
		XWLib.dispatchCommand(widget, item.getCore(), item.getOnClick());
		awaitPaints(2);
		XWLib.dispatchCommand(widget, item.getCore(), item.getOnClick());
		awaitPaints(3);
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, 2);
		assertMonthShown(shown(), month);
	}

	@Test
	public void hitTestOfAScaledElementEndsWhereItIsDrawn() {
		AbstractWidget widget = load();
		// With scale 2 taken from its left-top corner, circ2 covers 300..340 by 220..260.
		// (335,255) is inside that area and (350,230) is past it.
		assertSame(widget.findElementByName("circ2"), widget.findElementAt(335, 255));
		assertNull(widget.findElementAt(350, 230));
	}

	private AbstractWidget load() {
		// Loads by widget id and provider class. The widget folder comes from the "widget7"
		// preferences written in setUp.
		AbstractWidget widget = WidgetManager.getInstance().loadWidget(ID, XWidgetMain1x1.class.getName());
		assertNotNull(widget);
		widget.addListener(new XWidgetListener() {
			public void onStart(AbstractWidget w) {}
			public void onBitmapReady(AbstractWidget w, Bitmap bitmap) { paints++; }
			public void onError(AbstractWidget w, Exception e) {}
			public void onLoaded(AbstractWidget w) {}
			public void onCancelled(AbstractWidget w) {}
		});
		awaitPaints(1);
		// LAYOUT declares exactly one hotspot.
		assertEquals(1, widget.getHotspots().size());
		return widget;
	}

	private void awaitPaints(int n) {
		// n is a total since load, so a test that has seen 2 paints waits for 3 after its next
		// command.
		TestSupport.await("paint " + n, () -> paints >= n);
	}

	private View homeScreen() {
		// Robolectric's view for the RemoteViews last pushed for this id.
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
	}

	/** The bitmap the home screen shows. */
	private Bitmap shown() {
		ImageView img = homeScreen().findViewById(R.id.img);
		return ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	/**
	 * Day cells are 40x20 below a 19 px header: the month's days have ink, the cells before its
	 * first day and after its last have none.
	 */
	private static void assertMonthShown(Bitmap b, Calendar month) {
		// The month is cloned so the caller's Calendar is left unchanged.
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Cell index of day 1, Sunday being 0. For a month starting on a Wednesday, first is 3;
		// with 31 days, last is 33.
		int first = c.get(Calendar.DAY_OF_WEEK) - 1;
		int last = first + c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
		assertTrue(cellInk(b, first));
		assertTrue(cellInk(b, last));
		if (first > 0) assertFalse(cellInk(b, first - 1));
		// The grid has 42 cells (0..41), so there is no cell after the last to check when the
		// month ends on cell 41.
		if (last < 41) assertFalse(cellInk(b, last + 1));
	}

	private static boolean cellInk(Bitmap b, int cell) {
		// Example: cell 33 is in column 5, row 4, so x = 110 + 200 = 310 and y = 50 + 19 + 80 =
		// 149. The 1 px inset below keeps the check off the neighbouring cells' borders.
		int x = 110 + cell % 7 * 40, y = 50 + 19 + cell / 7 * 20;
		return hasInk(b, x + 1, y + 1, x + 39, y + 19, false);
	}

	/** Any visible pixel in the rectangle, or any clearly blue one. */
	private static boolean hasInk(Bitmap b, int l, int t, int r, int bottom, boolean blue) {
		for (int x = l; x < r; x++) {
			for (int y = t; y < bottom; y++) {
				int p = b.getPixel(x, y);
				// In blue mode, anti-aliased or other coloured pixels are ignored, so the check
				// finds the blue font colour of txt1.
				if (!blue ? Color.alpha(p) > 0 : Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60) return true;
			}
		}
		return false;
	}

	private static int digitColor(int n) {
		// Gives ten distinct opaque colours, for example n = 4 gives rgb(100, 155, 128).
		return Color.rgb(n * 25, 255 - n * 25, 128);
	}

	private static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static void png(File f, Bitmap b) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so read-back pixels equal the colours written and the quality
			// argument has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
