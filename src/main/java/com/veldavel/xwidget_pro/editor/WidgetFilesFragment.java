/*
 * A fragment that browses the editor's widget folder in a ListView backed by a FileListAdapter.
 * onCreate builds the adapter and opens a starting folder, and onActivityCreated attaches it once
 * the list view exists. Its options menu adds new-file and new-folder dialogs and a delete
 * confirmation. Click mode 3 is delete selection, which toggleDeleteMode switches on and off and
 * handleBack leaves first before going up a directory.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.adapter.FileListAdapter;

import java.io.File;

public class WidgetFilesFragment extends Fragment {
	
	Menu menu;
	private ListView listView;
	private EditorMarker host;
	FileListAdapter adapter;
	private File pendingFolder;
	
	/**
	 * The adapter is created once, rooted at the editor folder. pendingFolder is opened and
	 * cleared so it applies once; otherwise the editor folder is shown. Click mode is reset to 0.
	 */
	private void setupAdapter() {
		if (adapter == null) {
			adapter = new FileListAdapter(
				getActivity(), 
				new File(EditorManager.getInstance().getFolderPath()),
				null);
		}
		if (pendingFolder != null) {
			adapter.navigateTo(pendingFolder);
			pendingFolder = null;
		} else {
			adapter.navigateTo(
				new File(EditorManager.getInstance().getFolderPath()));
		}
		adapter.setRootDir(FileListAdapter.sdCardRoot);
		adapter.setClickMode(0);
		adapter.setClearOnSelect(false);
	}

	public WidgetFilesFragment() {
	}
	
	/**
	 * Enables the options menu and stores folderName in the arguments.
	 */
	public static WidgetFilesFragment newInstance(String folderName){
		WidgetFilesFragment fragment = new WidgetFilesFragment();
		fragment.setHasOptionsMenu(true);
		Bundle args = new Bundle();
		args.putString("folderName", folderName);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Switches between click modes 3 and 0, shows the delete action only in mode 3, and clears the
	 * selection when leaving it. Returns the new mode. The menu must already have been stored by
	 * onCreateOptionsMenu.
	 */
	public int toggleDeleteMode(){
		
		if(adapter.getClickMode() != 3){
			adapter.setClickMode(3);
			menu.findItem(R.id.action_file_delete).setVisible(true);
		}else{
			menu.findItem(R.id.action_file_delete).setVisible(false);
			adapter.setClickMode(0);
			adapter.clearSelection();
		}
		return adapter.getClickMode();
	}
	/**
	 * Returns true when back is consumed: it first leaves delete mode, otherwise it moves up one
	 * directory. False lets the caller handle back.
	 */
	public boolean handleBack(){
		if(adapter.getClickMode() == 3){
			toggleDeleteMode();
			return true;
		}
		//检查当前目录是否子目录
		if(adapter.canGoUp()){
			adapter.goUp();
			return true;
		}
		return false;
	}
	public FileListAdapter getAdapter(){
		return adapter;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_widget_files, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// host is set only when the activity implements EditorMarker; otherwise it stays null.
		try{
			host = (EditorMarker) activity;
		}catch(ClassCastException e){
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		inflater.inflate(R.menu.file_fragment, menu);
		// Group 1: item 1 makes a new file, item 2 a new folder (onOptionsItemSelected).
		menu.add(1, 1, 0, R.string.menu_file_new);
		menu.add(1, 2, 0, R.string.menu_folder_new);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setOnItemClickListener(new FileItemClickListener(this));
		listView.setOnItemLongClickListener(new FileItemLongClickListener(this));
	}
	
	/**
	 * Takes effect only when set before onCreate, and a folder extra in the activity's intent
	 * overrides it.
	 */
	public void setInitialFolder(File folder) {
		pendingFolder = folder;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		
		b.setNegativeButton(R.string.Cancel, null);

		// The title depends on the item id, and CreateFileClickListener gets both the input field
		// and the item to tell a file from a folder.
		if (item.getGroupId() == 1) {
			EditText mInputText = new EditText(getActivity());
			b.setTitle(item.getItemId()==1?R.string.menu_file_new:R.string.menu_folder_new);
			b.setView(mInputText);
			b.setPositiveButton(R.string.OK, new CreateFileClickListener(this, mInputText, item));
			b.show();
		}
		if (item.getItemId() == R.id.action_file_delete){
			b.setTitle(R.string.title_activity_xwidget_editor);
			b.setMessage(R.string.msg_delete_file);
			b.setPositiveButton(R.string.OK, new DeleteFileClickListener(this));
			b.show();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A folder extra in the launching intent wins over setInitialFolder, because it replaces
		// pendingFolder before setupAdapter consumes it.
		String folder = getActivity().getIntent().getStringExtra("folder");
		if (folder != null) {
			pendingFolder = new File(folder);
		}
		setupAdapter();
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter also receives scroll events as the list's scroll listener.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		host = null;
	}
}
