package com.veldavel.xwidget_pro.editor;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.util.FileUtil;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.io.File;

/**
 * The widget editor. It opens the widget of extra "folderName" (or the welcome screen without
 * one) in an XWidgetEditorFragment, and shows the widget's files in a WidgetFilesFragment; the
 * action bar's list switches between the two. The schema of objects and cores is loaded in the
 * background on start.
 */
public class XWidgetEditorActivity extends AppCompatActivity implements UriCallback, EditorMarker {
	private XWidgetEditorFragment editorFragment;
	private WidgetFilesFragment filesFragment;
	private int shownIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		editorFragment = (XWidgetEditorFragment) fm.findFragmentByTag("editor");
		filesFragment = (WidgetFilesFragment) fm.findFragmentByTag("files");
		if (editorFragment == null) {
			editorFragment = XWidgetEditorFragment.newInstance(getIntent().getStringExtra("folderName"));
			fm.beginTransaction().add(android.R.id.content, editorFragment, "editor").commitNow();
		}
		// Started once the fragment has made the editor, whose controller the schema's attributes act on.
		new EditorLoaderThread(this).start();

		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		bar.setListNavigationCallbacks(ArrayAdapter.createFromResource(bar.getThemedContext(),
				R.array.title_editor_dropdown, android.R.layout.simple_spinner_dropdown_item),
				new EditorKeyListener(this));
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
}
