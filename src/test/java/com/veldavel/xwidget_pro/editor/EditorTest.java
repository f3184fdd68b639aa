package com.veldavel.xwidget_pro.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.XWMainActivity;
import com.veldavel.xwidget_pro.view.WidgetElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;

/**
 * The widget editor, from the app's own entry points: the welcome screen (templates, new widget,
 * open, delete), editing an open widget (tree, preview, attributes, add, remove, move, undo, info,
 * save, snapshot, package) and the widget's file list.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private static final String XUL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xul version=\"1.0\">\n"
			+ "<window width=\"200\" height=\"100\">\n"
			+ "<text name=\"t1\" text=\"12:00\" core=\"time\" left=\"0\" top=\"0\" width=\"100\" height=\"40\"/>\n"
			+ "<layer name=\"l1\" left=\"100\" top=\"0\" width=\"100\" height=\"100\">\n"
			+ "  <text name=\"t2\" text=\"x\" left=\"10\" top=\"50\" width=\"50\" height=\"40\"/>\n</layer>\n"
			+ "<image name=\"i1\" left=\"0\" top=\"60\" width=\"20\" height=\"20\"/>\n"
			+ "</window>\n<menu/>\n<cores><dateTimeCore name=\"time\"/></cores>\n"
			+ "<hotspots><hotspot name=\"h1\" core=\"time\" left=\"0\" top=\"0\" width=\"10\" height=\"10\"/></hotspots>\n</xul>\n";

	private XWLib app;
	private XWidgetEditorActivity activity;
	private XWidgetEditorFragment fragment;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (XWLib) RuntimeEnvironment.getApplication();
		widgetFolder("clock", "Clock");
		widgetFolder("old", "Old");
	}

	@After
	public void tearDown() {
		if (activity != null)
			Robolectric.buildActivity(XWidgetEditorActivity.class).get();
		if (EditorManager.isActive())
			EditorManager.getInstance().releaseInstance();
	}

	@Test
	public void mainMenuOpensTheEditor_anExistingFolderIsRefused_aNewWidgetIsCreatedFromNothing() throws Exception {
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_editor));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(XWidgetEditorActivity.class.getName(), intent.getComponent().getClassName());
		welcome(intent);

		type(R.id.edit_foldername, "clock");
		click(R.id.button_create_widget);
		assertEquals(app.getString(R.string.folder_name_exists), ShadowToast.getTextOfLatestToast());

		type(R.id.edit_foldername, "fresh");
		click(R.id.button_create_widget);
		AlertDialog confirm = latestAlert();
		assertEquals(app.getString(R.string.msg_not_use_template), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitLoaded("fresh");
		assertTrue(read(widgetFile("fresh", "main.xul")).contains("<window width=\"200\" height=\"200\""));
		assertTrue(read(widgetFile("fresh", "widget.xwl")).contains("<displayName>fresh</displayName>"));
		// a new widget opens with its info dialog
		assertNotNull(latestAlert().findViewById(R.id.edit_author_contact));
	}

	@Test
	public void aTemplateIsCopiedIntoTheNewWidget() throws Exception {
		welcome(new Intent(app, XWidgetEditorActivity.class));
		GridView grid = (GridView) view(R.id.grid_template);
		int pos = templatePosition("clock");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		assertEquals("clock", ((TextView) view(R.id.text_template_folder)).getText().toString());
		type(R.id.edit_foldername, "copy");
		click(R.id.button_create_widget);
		awaitLoaded("copy");
		assertTrue(read(widgetFile("copy", "main.xul")).contains("name=\"t2\""));
		assertTrue(read(widgetFile("copy", "widget.xwl")).contains("<name>copy</name>"));
		assertNotNull(doc().findElementByName("l1"));
	}

	@Test
	public void aLocalWidgetIsDeletedAndAnotherOpened() throws Exception {
		welcome(new Intent(app, XWidgetEditorActivity.class));
		GridView grid = (GridView) view(R.id.grid_template);
		int count = grid.getAdapter().getCount();
		int pos = templatePosition("old");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		menu(R.id.action_delete);
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !new File(XWLib.getWidgetsDirectory() + "old").exists() && grid.getAdapter().getCount() == count - 1);

		pos = templatePosition("clock");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		menu(R.id.action_open);
		awaitLoaded("clock");
		assertEquals(View.VISIBLE, view(R.id.editor_root_layout).getVisibility());
		assertEquals(3, fragment.treeAdapter.getCount()); // the three top-level objects
	}

	// ---- helpers ----

	private void welcome(Intent intent) {
		ActivityController<XWidgetEditorActivity> c = Robolectric.buildActivity(XWidgetEditorActivity.class, intent).setup();
		activity = c.get();
		fragment = (XWidgetEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("editor");
		assertEquals(View.VISIBLE, view(R.id.welcome_layout).getVisibility());
		view(R.id.bottom_create_widget).setVisibility(View.VISIBLE);
		await(() -> ((GridView) view(R.id.grid_template)).getAdapter().getCount() >= 2);
	}

	private void open(String folder) {
		EditorManager.openEditor(app, folder);
		Intent intent = shadowOf(app).getNextStartedActivity();
		activity = Robolectric.buildActivity(XWidgetEditorActivity.class, intent).setup().get();
		fragment = (XWidgetEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("editor");
		awaitLoaded(folder);
	}

	private void awaitLoaded(String folder) {
		await(() -> EditorManager.getInstance().isReady() && folder.equals(EditorManager.getInstance().getFolderName())
				&& view(R.id.editor_root_layout).getVisibility() == View.VISIBLE && fragment.treeAdapter.getCount() > 0
				&& com.veldavel.xwidget_pro.editor.schema.SchemaRegistry.getDefinition("text") != null);
	}

	private int templatePosition(String folder) {
		for (int i = 0; i < fragment.templateAdapter.getCount(); i++)
			if (folder.equals(fragment.templateAdapter.getItemAt(i).folderName))
				return i;
		fail("no template " + folder);
		return -1;
	}

	private AbstractWidget doc() {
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
		fragment.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private static AlertDialog latestAlert() {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d instanceof AlertDialog && d.isShowing());
		return (AlertDialog) d;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Callable<Boolean> done) {
		try {
			for (int i = 0; i < 500; i++) {
				idle();
				if (done.call())
					return;
				Thread.sleep(10);
			}
			fail("timed out");
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static File widgetFile(String folder, String name) {
		return new File(XWLib.getWidgetsDirectory() + folder, name);
	}

	private static void widgetFolder(String folder, String name) throws IOException {
		new File(XWLib.getWidgetsDirectory() + folder).mkdirs();
		write(widgetFile(folder, "widget.xwl"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xwidget><info><displayName>" + name
				+ "</displayName><mainSrc>main.xul</mainSrc></info></xwidget>\n");
		write(widgetFile(folder, "main.xul"), XUL);
	}

	private static String read(File f) throws IOException {
		FileInputStream in = new FileInputStream(f);
		byte[] b = new byte[(int) f.length()];
		int n = 0;
		while (n < b.length)
			n += in.read(b, n, b.length - n);
		in.close();
		return new String(b, "UTF-8");
	}

	private static void write(File f, String text) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		w.close();
	}
}
