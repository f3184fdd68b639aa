/*
 * Robolectric tests that drive the widget editor through its activity and fragment the way a user
 * would, then check the edited model (doc()) and the files written in the widget folders. setUp
 * writes two widget folders from the XUL layout, and each test then reaches the editor through
 * welcome() or open(), which fill the shared controller, activity and fragment fields. Clicks,
 * menu items and dialog buttons go through small helpers that run idle() afterwards, so queued UI
 * work is done before the assertions. Loading, saving, packaging and draft writing run on other
 * threads, so the tests poll with await before checking. tearDown relies on controller having been
 * set and pauses the editor before destroying it.
 */
package com.veldavel.xwidget_pro.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.veldavel.xwidget_pro.TestSupport.await;
import static com.veldavel.xwidget_pro.TestSupport.idle;
import static com.veldavel.xwidget_pro.TestSupport.widgetFolder;
import static com.veldavel.xwidget_pro.TestSupport.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.app.XWMainActivity;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.appwidget.XWidgetMain1x1;
import com.veldavel.xwidget_pro.treeview.TreeViewList;
import com.veldavel.xwidget_pro.view.Hotspot;
import com.veldavel.xwidget_pro.view.WidgetElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The widget editor, from the app's own entry points: the welcome screen (templates, new widget,
 * open, delete), editing an open widget (tree, preview, attributes, add, remove, move, undo, info,
 * save, snapshot, package) and the widget's file list.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * Fixture layout: a 200x100 window with three top-level objects (t1, the layer l1 holding only
	 * t2, and i1), one core named time that t1 and the hotspot h1 use, and an empty menu. Several
	 * tests depend on this exact shape: the three tree rows, l1 at row and index 1, i1 at index 2
	 * before a copy, and i1 alone under the point (5, 65).
	 */
	private static final String XUL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xul version=\"1.0\">\n"
			+ "<window width=\"200\" height=\"100\">\n"
			+ "<text name=\"t1\" text=\"12:00\" core=\"time\" left=\"0\" top=\"0\" width=\"100\" height=\"40\"/>\n"
			+ "<layer name=\"l1\" left=\"100\" top=\"0\" width=\"100\" height=\"100\">\n"
			+ "  <text name=\"t2\" text=\"x\" left=\"10\" top=\"50\" width=\"50\" height=\"40\"/>\n</layer>\n"
			+ "<image name=\"i1\" left=\"0\" top=\"60\" width=\"20\" height=\"20\"/>\n"
			+ "</window>\n<menu/>\n<cores><dateTimeCore name=\"time\"/></cores>\n"
			+ "<hotspots><hotspot name=\"h1\" core=\"time\" left=\"0\" top=\"0\" width=\"10\" height=\"10\"/></hotspots>\n</xul>\n";

	/**
	 * Filled by welcome or open and read by every helper, so a test must call one of them before
	 * using view, menu or doc.
	 */
	private XWLib app;
	private XWidgetEditorActivity activity;
	private XWidgetEditorFragment fragment;
	/**
	 * Stays null in tests that never open the editor, such as the icon-scaling test, and tearDown
	 * skips the shutdown then.
	 */
	private ActivityController<XWidgetEditorActivity> controller;
	/**
	 * App widget id bound in the save test; the preferences named "widget" + HOME_ID map this id
	 * to the folder clock.
	 */
	private static final int HOME_ID = 5;

	@Before
	public void setUp() throws IOException {
		// Reports external storage as mounted before any folder is written, so code that checks
		// the storage state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (XWLib) RuntimeEnvironment.getApplication();
		// Two folders with the same layout: welcome waits for at least two templates, one test
		// deletes old, and clock is the name a new widget may not reuse.
		widgetFolder("clock", "Clock", 1, XUL);
		widgetFolder("old", "Old", 1, XUL);
	}

	@After
	public void tearDown() {
		// closing the editor releases the edited widget and the schema, as on a device; the draft that
		// the pause writes on its own thread is let finish first
		if (controller != null) {
			controller.pause();
			// Waits until no XulWriteThread is alive, so the draft written by the pause is
			// complete before the activity is stopped and destroyed.
			await("draft writer", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof XulWriteThread));
			controller.stop().destroy();
		}
	}

	@Test
	public void mainMenuOpensTheEditor_anExistingFolderIsRefused_aNewWidgetIsCreatedFromNothing() throws Exception {
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		// The main screen's menu item only starts the editor activity; the test takes that intent
		// and builds the editor from it.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_editor));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(XWidgetEditorActivity.class.getName(), intent.getComponent().getClassName());
		welcome(intent);

		// Typing the name of a folder that already exists is refused with a toast, and no widget
		// is created.
		type(R.id.edit_foldername, "clock");
		click(R.id.button_create_widget);
		assertEquals(app.getString(R.string.folder_name_exists), ShadowToast.getTextOfLatestToast());

		type(R.id.edit_foldername, "fresh");
		click(R.id.button_create_widget);
		// With no template chosen, creating the widget first asks for confirmation with the
		// no-template message.
		AlertDialog confirm = latestAlert();
		assertEquals(app.getString(R.string.msg_not_use_template), shadowOf(confirm).getMessage());
		ok(confirm);
		awaitLoaded("fresh");
		// A widget made from nothing gets a 200x200 window, while the fixture template uses
		// 200x100, so this shows the file was not copied.
		assertTrue(read(widgetFile("fresh", "main.xul")).contains("<window width=\"200\" height=\"200\""));
		assertTrue(read(widgetFile("fresh", "widget.xwl")).contains("<displayName>fresh</displayName>"));
		// a new widget opens with its info dialog
		assertNotNull(latestAlert().findViewById(R.id.edit_author_contact));
	}

	@Test
	public void aTemplateIsCopiedIntoTheNewWidget() throws Exception {
		welcome(new Intent(app, XWidgetEditorActivity.class));
		GridView grid = (GridView) view(R.id.grid_template);
		// The grid position is looked up by folder name, since the order of the templates is not
		// fixed.
		int pos = templatePosition("clock");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		assertEquals("clock", ((TextView) view(R.id.text_template_folder)).getText().toString());
		type(R.id.edit_foldername, "copy");
		click(R.id.button_create_widget);
		awaitLoaded("copy");
		// The copied layout keeps the nested t2, and the header is rewritten with the new folder
		// name.
		assertTrue(read(widgetFile("copy", "main.xul")).contains("name=\"t2\""));
		assertTrue(read(widgetFile("copy", "widget.xwl")).contains("<name>copy</name>"));
		assertNotNull(doc().findElementByName("l1"));
	}

	@Test
	public void aLocalWidgetIsDeletedAndAnotherOpened() throws Exception {
		welcome(new Intent(app, XWidgetEditorActivity.class));
		GridView grid = (GridView) view(R.id.grid_template);
		// Count taken before the delete; the await below expects exactly one template fewer once
		// the folder is gone.
		int count = grid.getAdapter().getCount();
		int pos = templatePosition("old");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		menu(R.id.action_delete);
		ok(latestAlert());
		// The folder removal and the grid refresh finish later, so both are polled together.
		await("deleted", () -> !new File(XWLib.getWidgetsDirectory() + "old").exists() && grid.getAdapter().getCount() == count - 1);

		pos = templatePosition("clock");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		menu(R.id.action_open);
		awaitLoaded("clock");
		assertEquals(View.VISIBLE, view(R.id.editor_root_layout).getVisibility());
		assertEquals(3, fragment.treeAdapter.getCount()); // the three top-level objects
	}

	@Test
	public void anObjectIsSelectedInTheTreeAndOnThePreview() {
		open("clock");
		TreeViewList tree = (TreeViewList) fragment.pageViews.get(0).findViewById(R.id.treeViewList1);
		// With the layer closed the rows are t1, l1, i1, so row 1 is the layer l1.
		tree.performItemClick(tree.getAdapter().getView(1, null, tree), 1, 0);
		idle();
		assertSame(doc().findElementByName("l1"), fragment.controller.getSelected());
		assertTrue(fragment.objectAdapter.getGroupCount() > 1); // the layer's attribute groups
		tree.getAdapter().getView(1, null, tree).findViewById(R.id.icon).performClick(); // the layer's icon opens it
		assertEquals(doc().getAllElements(), treeRows());
		tree.getAdapter().getView(1, null, tree).findViewById(R.id.icon).performClick(); // and closes it
		assertEquals(doc().getElements(), treeRows());

		XwidgetView preview = fragment.previewView;
		// Model point (5, 65) lies inside i1 (x 0 to 20, y 60 to 80), below t1 (which ends at y
		// 40) and left of l1 (which starts at x 100). It is mapped to screen pixels with the
		// preview's static scale and offset; for example, scale 2 and translation (10, 10) give
		// (20, 140).
		float x = 5 * XwidgetView.scale + XwidgetView.translation.x, y = 65 * XwidgetView.scale + XwidgetView.translation.y;
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertSame(doc().findElementByName("i1"), fragment.controller.getSelected());
	}

	@Test
	public void textNumberChoiceAndColourAttributesAreEdited() {
		open("clock");
		fragment.controller.selectObject(doc().findElementByName("t1"));
		idle();

		// The text dialog's first child is its EditText, and OK stores the typed value as the
		// attribute.
		clickAttr("text");
		AlertDialog text = latestAlert();
		((EditText) ((android.view.ViewGroup) shadowOf(text).getView()).getChildAt(0)).setText("13:30");
		ok(text);
		assertEquals("13:30", attrOf("t1", "text"));
		// Undo restores the old text and redo applies the edit again, both through the options
		// menu.
		menu(R.id.action_undo);
		assertEquals("12:00", attrOf("t1", "text"));
		menu(R.id.action_redo);
		assertEquals("13:30", attrOf("t1", "text"));

		clickAttr("left");
		Dialog pad = ShadowDialog.getLatestDialog();
		// Clear, then the keys 5 and 0, then OK, so the pad enters "50".
		for (int id : new int[] { R.id.button_clear, R.id.button5, R.id.button_0, R.id.button_ok })
			pad.findViewById(id).performClick();
		assertEquals("50", attrOf("t1", "left"));
		// The element's x position follows the attribute at once, not only the attribute map.
		assertEquals(50, doc().findElementByName("t1").getItemX());
		clickAttr("rotate.center.x"); // a float: the pad takes a sign and a point
		pad = ShadowDialog.getLatestDialog();
		// Clear, minus, point, 5 builds "-0.5"; the sign and point keys are accepted here because
		// rotate.center.x is a float.
		for (int id : new int[] { R.id.button_clear, R.id.button_neg, R.id.button_dot, R.id.button5, R.id.button_ok })
			pad.findViewById(id).performClick();
		assertEquals("-0.5", attrOf("t1", "rotate.center.x"));

		clickAttr("hAlign");
		// the labels come by name through DrawableIds (ids pinned in public.xml)
		assertEquals("Right", latestAlert().getListView().getAdapter().getItem(2).toString());
		// Choosing the third label stores its index, "2", not the label text.
		shadowOf(latestAlert()).clickOnItem(2);
		assertEquals("2", attrOf("t1", "hAlign"));

		clickAttr("font.fill.color");
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(R.id.edit_r)).setText("255");
		((EditText) picker.findViewById(R.id.edit_g)).setText("0");
		((EditText) picker.findViewById(R.id.edit_b)).setText("0");
		((EditText) picker.findViewById(R.id.edit_a)).setText("255");
		View wheel = picker.findViewById(R.id.ColorPickerView1);
		// Touches 50 px up and left of the wheel's centre; the value checked after that touch is
		// the one typed into the fields, R 255, G 0, B 0, A 255, which is 0xFFFF0000.
		float cx = wheel.getWidth() / 2 - 50, cy = wheel.getHeight() / 2 - 50;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));
		idle();
		assertEquals(0xFFFF0000, com.veldavel.xwidget_pro.util.StyleUtils.parseColorOrBlack(attrOf("t1", "font.fill.color")));
	}

	@Test
	public void fontImageFileCoreLabelAndEventAttributesAreEdited() throws Exception {
		// A single image file in the folder gives the chooser exactly one entry to pick.
		write(widgetFile("clock", "pic.png"), "png");
		open("clock");
		fragment.controller.selectObject(doc().findElementByName("t1"));
		idle();

		clickAttr("font.family");
		// The second entry of the font list is stored as sans-serif.
		shadowOf(latestAlert()).clickOnItem(1);
		assertEquals("sans-serif", attrOf("t1", "font.family"));

		clickAttr("background.texture.src"); // an image file, picked in the widget folder
		FileSelectorDialog chooser = (FileSelectorDialog) ShadowDialog.getLatestDialog();
		android.widget.ListView files = (android.widget.ListView) chooser.findViewById(R.id.list);
		int pic = -1;
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if ("pic.png".equals(((File) files.getAdapter().getItem(i)).getName()))
				pic = i;
		// A count of one means no other file of the folder is listed, only the image.
		assertTrue("the chooser lists images only", pic >= 0 && files.getAdapter().getCount() == 1);
		files.performItemClick(files.getAdapter().getView(pic, null, files), pic, 0);
		chooser.findViewById(R.id.button_ok).performClick();
		assertEquals("pic.png", attrOf("t1", "background.texture.src"));

		clickAttr("coreFormat"); // t1 shows the time core: its labels are offered
		LabelEditDialog labels = (LabelEditDialog) ShadowDialog.getLatestDialog();
		android.widget.ListView list = (android.widget.ListView) labels.findViewById(R.id.labels);
		int hour = -1;
		// Each label row is a String[] whose first element is the label that gets stored.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("${hour}".equals(((String[]) list.getAdapter().getItem(i))[0]))
				hour = i;
		// The label is chosen by its text rather than a fixed row, since the row order is not
		// relied on.
		list.performItemClick(list.getAdapter().getView(hour, null, list), hour, 0);
		labels.findViewById(R.id.button_ok).performClick();
		assertEquals("${hour}", attrOf("t1", "coreFormat"));

		// the hotspot's click event: its core's events are offered, not "select a core"
		Hotspot h1 = (Hotspot) doc().getHotspots().get(0);
		fragment.controller.selectObject(h1);
		idle();
		clickAttr("onClick");
		LabelEditDialog events = (LabelEditDialog) ShadowDialog.getLatestDialog();
		list = (android.widget.ListView) events.findViewById(R.id.labels);
		// The first event row of the hotspot's core is !ShowSetting, and OK stores it under
		// onClick.
		assertEquals("!ShowSetting", ((String[]) list.getAdapter().getItem(0))[0]);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		events.findViewById(R.id.button_ok).performClick();
		idle();
		assertEquals("!ShowSetting", h1.getAttributes().get("onClick"));
	}

	@Test
	public void anObjectACoreAMenuItemAndAHotspotAreAdded() {
		open("clock");
		// Counts taken before any add, so each check below expects exactly one more.
		int elements = doc().getTotalCount(), cores = doc().getCores().size();
		click(R.id.button_add);
		AlertDialog add = latestAlert();
		GridView types = (GridView) add.findViewById(R.id.grid_objects);
		// The type grid lists the schema's object names in order, so the index of circle is its
		// grid position.
		int circle = java.util.Arrays.asList(com.veldavel.xwidget_pro.editor.schema.SchemaRegistry.getObjectNames()).indexOf("circle");
		types.performItemClick(types.getAdapter().getView(circle, null, types), circle, 0);
		((EditText) add.findViewById(R.id.edit_name)).setText("ring");
		ok(add);
		idle();
		assertEquals(elements + 1, doc().getTotalCount());
		assertEquals("circle", doc().findElementByName("ring").getTagName());
		assertEquals(doc().getElements(), treeRows()); // the tree shows it in the model's place

		// Page 2 holds three groups: cores, menu items and hotspots. Clicking a group selects it,
		// and Add then creates an item of that kind with the name the dialog proposes, recorded in
		// made.
		android.widget.ExpandableListView lists = (android.widget.ExpandableListView) fragment.pageViews.get(2).findViewById(R.id.expandableList);
		String[] made = new String[3];
		for (int group = 0; group < 3; group++) {
			lists.performItemClick(null, lists.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group)), 0);
			idle();
			fragment.widgetCtrlLayout.findViewById(R.id.button_add).performClick();
			add = latestAlert();
			made[group] = ((EditText) add.findViewById(R.id.edit_name)).getText().toString();
			ok(add);
			idle();
		}
		// One new core is placed after the existing ones. The menu was empty, so its new item is
		// at index 0. The single hotspot h1 is followed by the new one at index 1.
		assertEquals(cores + 1, doc().getCores().size());
		assertEquals(made[0], ((XmlElement) doc().getCores().get(cores)).getName());
		assertEquals(made[1], ((XmlElement) doc().getMenuItems().get(0)).getName());
		assertEquals(2, doc().getHotspots().size());
		assertEquals(made[2], ((XmlElement) doc().getHotspots().get(1)).getName());
	}

	@Test
	public void removeCopyMoveAndReparentAreUndoneAndRedone() {
		open("clock");
		WidgetElement t1 = doc().findElementByName("t1"), l1 = doc().findElementByName("l1"),
				t2 = doc().findElementByName("t2"), i1 = doc().findElementByName("i1");

		fragment.controller.selectObject(l1);
		click(R.id.button_remove);
		// Removal asks for confirmation; OK removes the layer together with its child.
		ok(latestAlert());
		assertNull(doc().findElementByName("l1"));
		menu(R.id.action_undo);
		assertSame(l1, doc().getElements().get(1)); // back where it was, with its child
		assertSame(l1, t2.getParentElement());
		menu(R.id.action_redo);
		// After redo only t1 and i1 remain at the top level.
		assertEquals(2, doc().getElementCount());
		// Undo once more so l1 is back in place for the steps below.
		menu(R.id.action_undo);

		fragment.controller.selectObject(t1);
		// The context copy is inserted before the original and named copyOft1, giving copy, t1,
		// l1, i1.
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_copy));
		idle();
		WidgetElement copy = doc().findElementByName("copyOft1");
		assertEquals(java.util.Arrays.asList(copy, t1, l1, i1), doc().getElements());

		fragment.controller.selectObject(i1);
		// i1 starts at index 3 in that order, so moving it up gives 2 and moving it down gives 3
		// again.
		click(R.id.button_moveup);
		assertEquals(2, i1.getIndex());
		click(R.id.button_movedwon);
		assertEquals(3, i1.getIndex());
		// Undo reverts only the last move, the one down, so i1 is back at 2.
		menu(R.id.action_undo);
		assertEquals(2, i1.getIndex());

		fragment.controller.selectObject(t2);
		click(R.id.button_left); // out of the layer
		assertNull(t2.getParentElement());
		menu(R.id.action_undo);
		assertSame(l1, t2.getParentElement());
		menu(R.id.action_redo);
		assertNull(t2.getParentElement());
		click(R.id.button_moveup); // t2, now in a widget without nesting, goes up a row in the tree too
		assertEquals(doc().getElements(), treeRows());
		assertTrue(EditorManager.getInstance().isModified());
	}

	@Test
	public void anObjectDroppedAtTheEndOfItsOwnLayerStaysInIt() {
		open("clock");
		WidgetElement l1 = doc().findElementByName("l1"), t2 = doc().findElementByName("t2");
		fragment.controller.selectObject(t2);
		// t2 is already l1's only child; a drop at position 1 of l1 keeps it there once, without
		// adding a second entry or lifting it out.
		fragment.controller.moveSelectedAt(l1, 1); // the tree's drop below the layer's last row
		assertSame(l1, t2.getParentElement());
		assertEquals(java.util.Arrays.asList(t2), l1.getChildren());
	}

	@Test
	public void aChildMovedOutOfItsLayerShowsInItsNewPlaceInTheTree() throws IOException {
		// Adds t3 after t2 inside the layer, so t2 is no longer the layer's last child.
		widgetFolder("nest", "Nest", 1, XUL.replace("</layer>", "  <text name=\"t3\" text=\"y\" left=\"0\" top=\"0\" width=\"50\" height=\"40\"/>\n</layer>"));
		open("nest");
		fragment.controller.selectObject(doc().findElementByName("t2"));
		idle();
		click(R.id.button_left); // t2 goes after the layer, below t3 that stays in it
		// With the layer open, the tree rows must match every element in document order, with t2
		// now placed after the layer.
		assertEquals(doc().getAllElements(), treeRows());
	}

	@Test
	public void theWidgetInfoIsWritten_aSaveReloadsTheHomeWidget_aPauseKeepsADraft() throws Exception {
		// Links the home widget id to the folder clock, so saving that folder reloads this widget.
		app.getSharedPreferences("widget" + HOME_ID, 0).edit().putString("folderName", "clock").commit();
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, XWidgetMain1x1.class);
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(HOME_ID, info);
		// The home widget loads on its own, so the test waits until t1 is present before the
		// editor opens.
		AbstractWidget home = WidgetManager.getInstance().loadWidget(HOME_ID, XWidgetMain1x1.class.getName());
		await("home widget", () -> home.findElementByName("t1") != null);
		open("clock");

		menu(R.id.action_widget_info);
		AlertDialog infoDialog = latestAlert();
		((EditText) infoDialog.findViewById(R.id.edit_author_contact)).setText("me@example.org");
		((EditText) infoDialog.findViewById(R.id.edit_updateLog)).setText("first draft");
		((android.widget.Spinner) infoDialog.findViewById(R.id.edit_catagary)).setSelection(2);
		ok(infoDialog);
		File xwl = widgetFile("clock", "widget.xwl");
		// The header is written later, and a read may catch it half written, so the closing tag is
		// polled along with the category.
		await("saved header", () -> read(xwl).contains("<category>3</category>") && read(xwl).contains("</xwidget>"));
		assertTrue(read(xwl).contains("<authorContact>me@example.org</authorContact>"));
		assertTrue(read(xwl).contains("<updateLog>first draft</updateLog>"));

		fragment.controller.selectObject(doc().findElementByName("t1"));
		// An edit committed but not saved is what the pause writes into editor.xul.
		fragment.controller.setProperty("left", "50");
		fragment.controller.commitChanges();
		controller.pause(); // the edit is kept in editor.xul while the editor is away
		File draft = widgetFile("clock", "editor.xul");
		await("draft", () -> draft.exists() && read(draft).contains("left=\"50\""));
		// Resuming brings the editor back with the edit still in the model, ready to save.
		controller.resume();

		menu(R.id.action_save);
		await("saved layout", () -> read(widgetFile("clock", "main.xul")).contains("left=\"50\""));
		// Saving reloads the home widget bound to this folder, so its t1 moves to x 50.
		await("reloaded home widget", () -> home.findElementByName("t1") != null && home.findElementByName("t1").getItemX() == 50);
		// A save removes the draft and clears the modified flag.
		assertFalse(draft.exists());
		assertFalse(EditorManager.getInstance().isModified());
	}

	@Test
	public void aWidgetWithoutAWindowTagIsSavedWhole() throws Exception {
		// The layout has cores only, with no window or menu tag.
		widgetFolder("bare", "Bare", 1, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xul version=\"1.0\">\n"
				+ "<cores><dateTimeCore name=\"time\"/></cores>\n</xul>\n");
		open("bare");
		fragment.controller.selectObject((com.veldavel.xwidget_pro.app.XmlElement) doc().getCores().get(0));
		// Renaming the core gives the save a change to write.
		fragment.controller.setProperty("name", "clock");
		menu(R.id.action_save);
		File xul = widgetFile("bare", "main.xul");
		await("saved layout", () -> read(xul).contains("</xul>"));
		// The saved file carries an empty window and menu besides the renamed core, so the whole
		// document is written and not just the cores.
		assertTrue(read(xul), read(xul).contains("<window /><menu /><cores><dateTimeCore name=\"clock\" /></cores>"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSnapshotIsSavedAsTheIcon_aPackageInstallsBack() throws Exception {
		open("clock");
		menu(R.id.action_widget_snapshot);
		AlertDialog snap = latestAlert();
		((android.widget.Spinner) snap.findViewById(R.id.spinner_save_item)).setSelection(1); // Icon.png
		ok(snap);
		File icon = widgetFile("clock", "Icon.png");
		await("icon saved", () -> ("Icon.png Saved").equals(ShadowToast.getTextOfLatestToast())); // written on its own thread
		android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(icon.getPath());
		// The saved icon is 256x256.
		assertEquals(256, b.getWidth());
		assertEquals(256, b.getHeight());

		menu(R.id.action_widget_package);
		File pkg = new File(XWLib.getPackagedDirectory(), "clock.xwp");
		// Packaging runs on its own thread and ends with a dialog offering to view the file, so
		// the test waits for that dialog before reading the package.
		await("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& app.getString(R.string.msg_view_file).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(pkg);
		// Entries are stored under Widgets/<folder>/ inside the package.
		assertNotNull(zip.getEntry("Widgets/clock/main.xul"));
		zip.close();
		ok(latestAlert()); // open it: the package installer takes it
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Paths are compared in canonical form, so different spellings of the same file still
		// match.
		assertEquals(pkg.getCanonicalPath(), new File(view.getData().getPath()).getCanonicalPath());
		// The folder is emptied so the files can only come back from the package.
		for (File f : new File(XWLib.getWidgetsDirectory() + "clock").listFiles())
			f.delete();
		Robolectric.buildActivity(com.veldavel.xwidget_pro.XWUnzipWidget.class, view).setup();
		// Installing the package restores both the layout and the new icon.
		await("exported package", () -> widgetFile("clock", "main.xul").exists() && widgetFile("clock", "Icon.png").exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSquareSnapshotLargerThanTheIconIsShrunkWhole() {
		// A 512x512 red square with a 64x64 black corner, since a default Paint draws black.
		android.graphics.Bitmap src = android.graphics.Bitmap.createBitmap(512, 512, android.graphics.Bitmap.Config.ARGB_8888);
		src.eraseColor(android.graphics.Color.RED);
		new android.graphics.Canvas(src).drawRect(0, 0, 64, 64, new android.graphics.Paint()); // black corner
		android.graphics.Bitmap icon = EditorManager.getInstance().scaleToIcon(src, "Icon.png");
		assertEquals(256, icon.getWidth());
		// Shrunk whole by half, the corner becomes 32x32, so (10, 10) stays black; with cropping
		// it could be lost.
		assertEquals(android.graphics.Color.BLACK, icon.getPixel(10, 10)); // the corner is kept, not cropped
		// (250, 250) maps back to about (500, 500) of the source, which is red.
		assertEquals(android.graphics.Color.RED, icon.getPixel(250, 250));
	}

	@Test
	public void theFileListShowsTheWidgetFolder_opensDeletesAndCreatesFiles() throws Exception {
		open("clock");
		new EditorKeyListener(activity).onNavigationItemSelected(1, 1); // the action bar's "Files"
		// The options menu is rebuilt so the files page's own menu is in place.
		activity.supportInvalidateOptionsMenu();
		idle();
		WidgetFilesFragment files = (WidgetFilesFragment) activity.getSupportFragmentManager().findFragmentByTag("files");
		assertTrue(files.isVisible() && fragment.isHidden());
		android.widget.ListView list = (android.widget.ListView) files.getView().findViewById(R.id.list);
		assertEquals(new File(XWLib.getWidgetsDirectory() + "clock").getCanonicalPath(), files.adapter.getCurrentDir().getCanonicalPath());
		// The clock folder holds two files here, one of them main.xul.
		assertEquals(2, list.getAdapter().getCount());
		// The listing order is not fixed, so the row of main.xul is found first.
		int xul = ((File) list.getAdapter().getItem(0)).getName().equals("main.xul") ? 0 : 1;

		list.performItemClick(list.getAdapter().getView(xul, null, list), xul, 0);
		// Tapping a file opens it through an intent that points at that file.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(widgetFile("clock", "main.xul").getPath(), opened.getData().getPath());

		// A long click selects the file and shows the delete action.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(xul, null, list), xul, 0);
		assertTrue(files.menu.findItem(R.id.action_file_delete).isVisible());
		files.onOptionsItemSelected(files.menu.findItem(R.id.action_file_delete));
		ok(latestAlert());
		// Deleting finishes later, so both the file and the one-row list are polled.
		await("removed", () -> !widgetFile("clock", "main.xul").exists() && list.getAdapter().getCount() == 1);

		// The new-file item is the menu item with id 1.
		files.onOptionsItemSelected(files.menu.findItem(1)); // new file
		AlertDialog name = latestAlert();
		((EditText) shadowOf(name).getView()).setText("notes.txt");
		ok(name);
		assertTrue(widgetFile("clock", "notes.txt").exists());
		// The created file shows in the list at once, back to two rows.
		assertEquals(2, list.getAdapter().getCount());

		activity.onBackPressed(); // up to the widgets folder
		assertEquals(new File(XWLib.getWidgetsDirectory()).getCanonicalPath(), files.adapter.getCurrentDir().getCanonicalPath());
	}

	// ---- helpers ----

	private void welcome(Intent intent) {
		// Builds the editor from the intent with no widget given, so the welcome screen is shown.
		controller = Robolectric.buildActivity(XWidgetEditorActivity.class, intent).setup();
		activity = controller.get();
		fragment = (XWidgetEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("editor");
		assertEquals(View.VISIBLE, view(R.id.welcome_layout).getVisibility());
		menu(R.id.action_new); // shows the new-widget bar
		assertEquals(View.VISIBLE, view(R.id.bottom_create_widget).getVisibility());
		// The templates load later; at least two means both fixture folders are listed.
		await("grid", () -> ((GridView) view(R.id.grid_template)).getAdapter().getCount() >= 2);
	}

	private void open(String folder) {
		// openEditor starts the activity from the application context, so the intent is taken from
		// the application's shadow.
		EditorManager.openEditor(app, folder);
		Intent intent = shadowOf(app).getNextStartedActivity();
		controller = Robolectric.buildActivity(XWidgetEditorActivity.class, intent).setup();
		activity = controller.get();
		fragment = (XWidgetEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("editor");
		awaitLoaded(folder);
	}

	private void awaitLoaded(String folder) {
		// Ready means the manager has loaded this folder, the editor layout is visible, the
		// preview holds a widget and the schema knows text.
		await("editor ready", () -> EditorManager.getInstance().isReady() && folder.equals(EditorManager.getInstance().getFolderName())
				&& view(R.id.editor_root_layout).getVisibility() == View.VISIBLE && fragment.previewView.getWidget() != null
				&& com.veldavel.xwidget_pro.editor.schema.SchemaRegistry.getDefinition("text") != null
				// the schema is read to its end: a load cut short by the next test would bind it to this editor
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof EditorLoaderThread));
	}

	/**
	 * Runs idle first so edits still queued on the main looper reach the model.
	 */
	private String attrOf(String element, String key) {
		idle();
		return (String) doc().findElementByName(element).getAttributes().get(key);
	}

	/** Taps the attribute row of key in the attribute page, as the user does. */
	private void clickAttr(String key) {
		// Page 1 is the attribute list, and each row is found by key across all groups.
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) fragment.pageViews.get(1);
		for (int g = 0; g < fragment.objectAdapter.getGroupCount(); g++) {
			for (int c = 0; c < fragment.objectAdapter.getChildrenCount(g); c++) {
				if (key.equals(fragment.objectAdapter.getAttribute(g, c).getKey())) {
					// The group must be expanded, or its child has no flat position in the list.
					list.expandGroup(g);
					int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c));
					// The row view is built fresh from the adapter and passed to the click as the
					// tapped view.
					View row = fragment.objectAdapter.getChildView(g, c, false, null, list);
					list.performItemClick(row, flat, 0);
					idle();
					return;
				}
			}
		}
		fail("no attribute " + key);
	}

	private java.util.List<Object> treeRows() {
		java.util.List<Object> rows = new java.util.ArrayList<>();
		for (int i = 0; i < fragment.treeAdapter.getCount(); i++)
			rows.add(fragment.treeAdapter.getItem(i));
		return rows;
	}

	private int templatePosition(String folder) {
		for (int i = 0; i < fragment.templateAdapter.getCount(); i++)
			if (folder.equals(fragment.templateAdapter.getItemAt(i).folderName))
				return i;
		fail("no template " + folder);
		// Not reached, since fail throws; it only satisfies the return type.
		return -1;
	}

	private AbstractWidget doc() {
		// The widget model held by the editor manager, the one that edits, undo and saving change.
		return EditorManager.getInstance().getXWidget();
	}

	private View view(int id) {
		return fragment.getView().findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private void menu(int id) {
		// Menu items are sent straight to the fragment, not through the activity.
		fragment.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static AlertDialog latestAlert() {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is an AlertDialog that is still showing, so a closed or
		// wrong dialog is not used.
		assertTrue("no dialog", d instanceof AlertDialog && d.isShowing());
		return (AlertDialog) d;
	}

	private static File widgetFile(String folder, String name) {
		return new File(XWLib.getWidgetsDirectory() + folder, name);
	}

	/**
	 * Reads as many bytes as the file had when opened; if it shrinks meanwhile, the unread rest
	 * stays zero and the await loops simply try again.
	 */
	private static String read(File f) throws IOException {
		FileInputStream in = new FileInputStream(f);
		byte[] b = new byte[(int) f.length()];
		int n = 0, r;
		while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) // stops short while the file is rewritten
			n += r;
		in.close();
		return new String(b, "UTF-8");
	}
}
