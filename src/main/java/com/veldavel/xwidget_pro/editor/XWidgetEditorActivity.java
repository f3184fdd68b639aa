package com.veldavel.xwidget_pro.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.util.FileUtil;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.io.File;

/**
 * The widget editor. It opens the widget of extra "folderName" (or the welcome screen without
 * one) in an XWidgetEditorFragment, and shows the widget's files in a WidgetFilesFragment; the
 * action bar's list switches between the two. The schema of objects and cores is loaded in the
 * background on start.
 */
public class XWidgetEditorActivity extends AppCompatActivity implements UriCallback, EditorMarker {
	private static final int REQUEST_SETTINGS = 1;

	private XWidgetEditorFragment editorFragment;
	private WidgetFilesFragment filesFragment;
	private int shownIndex;

	/** The support action bar of this screen. */
	public ActionBar g() {
		return getSupportActionBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new EditorLoaderThread(this).start();
		applySettings(this);

		FragmentManager fm = getSupportFragmentManager();
		editorFragment = (XWidgetEditorFragment) fm.findFragmentByTag("editor");
		filesFragment = (WidgetFilesFragment) fm.findFragmentByTag("files");
		if (editorFragment == null) {
			editorFragment = XWidgetEditorFragment.newInstance(getIntent().getStringExtra("folderName"));
			fm.beginTransaction().add(android.R.id.content, editorFragment, "editor").commitNow();
		}

		ActionBar bar = g();
		bar.setDisplayShowTitleEnabled(false);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ArrayAdapter<String> pages = new ArrayAdapter<String>(bar.getThemedContext(),
				android.R.layout.simple_spinner_dropdown_item, new String[] {
						getString(R.string.title_activity_xwidget_editor),
						getString(R.string.title_widget_files) });
		bar.setListNavigationCallbacks(pages, new EditorKeyListener(this));
	}

	/**
	 * Shows the editor (0) or the widget's files (1). The file list is made the first time it is
	 * shown, so it starts in the folder of the widget open then.
	 */
	public void showFragment(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (index == 1) {
			if (filesFragment == null) {
				filesFragment = WidgetFilesFragment.newInstance(EditorManager.getInstance().getFolderName());
				ft.add(android.R.id.content, filesFragment, "files");
			} else {
				ft.show(filesFragment);
			}
			ft.hide(editorFragment);
		} else {
			ft.show(editorFragment);
			if (filesFragment != null)
				ft.hide(filesFragment);
		}
		ft.commitNow();
		shownIndex = index;
	}

	/** Called from the preview's context menu: asks for an object to add under parent. */
	public void setEditorItem(WidgetElement parent, boolean addSibling) {
		editorFragment.showAddDialog(parent, addSibling);
	}

	/** Opens a package the editor made, which installs it again. */
	@Override
	public void accept(Uri value) {
		FileUtil.openFile(new File(value.getPath()), this);
	}

	@Override
	public void onBackPressed() {
		// The file list goes up a folder first; the editor asks before it closes.
		if (shownIndex == 1 && filesFragment != null && filesFragment.handleBack())
			return;
		editorFragment.confirmExit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_editor_settings) {
			startActivityForResult(new Intent(this, EditorSettingsActivity.class), REQUEST_SETTINGS);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTINGS)
			applySettings(this);
	}

	/**
	 * Applies the editor settings (EditorSettingsActivity, prefs "xwidget_editor"): the number of
	 * undo steps and the auto-save of the open widget every minute.
	 */
	static void applySettings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("xwidget_editor", MODE_PRIVATE);
		EditorManager manager = EditorManager.getInstance();
		manager.getHistory().setLimit(StyleUtils.parseIntOrZero(prefs.getString("history_size", "20")));
		manager.setAutoSaveEnabled(prefs.getBoolean("auto_save", false));
	}
}
