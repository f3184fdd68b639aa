/*
 * Lets the user browse with a FileListAdapter, mark files, and optionally copy them into a target
 * directory. Item clicks either open a folder or toggle a selection. OK either starts a
 * FileCopyThread behind a progress dialog, whose DismissRunnable later closes both, or closes the
 * dialog at once. Callers read the result through getFiles or getFirstFile: the copied
 * destinations when copying ran, otherwise the browser's selection.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.veldavel.xwidget_pro.adapter.FileListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class FileSelectorDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{

	CheckBox checkBox;
	/**
	 * The copy checkbox starts checked.
	 */
	private boolean checked  = true;
	FileListAdapter browser;
	/**
	 * Destination files written by FileCopyThread; emptied by FileBrowserListener on each
	 * directory change.
	 */
	List files;
	private boolean cancelled;
	private EditText nameField;
	File directory;
	
	//directory == null means no copy
	public FileSelectorDialog(Context context, File dir, FileFilter filter){
		super(context);
		this.directory = dir;
		browser = new FileListAdapter(context, dir, filter);
		browser.setDirectoryChangeListener(new FileBrowserListener(this));
	}
	
	public FileSelectorDialog(Context context, String dir, FileFilter filter){
		this(context, dir == null ? (File)null : new File(dir), filter);
	}
	
	/**
	 * The callback IconClickListener passes. The dialog calls neither method: the caller reads the
	 * chosen file through getFirstFile once the dialog is dismissed.
	 */
	public interface FileSelectorCallback{
		boolean onFileSelected(String path, Bitmap bm);
		void onBitmapLoaded(Bitmap bm);
	}
	
	public FileSelectorDialog(Context context, String dir, FileSelectorCallback callback){
		this(context, dir, (FileFilter)null);
	}
	
	public List getFiles(){
		// When there are no copy results, the browser's selection is read and kept in files.
		if(files == null || files.size() == 0){
			files = browser.getSelectedFiles();
		}
		return files;
	}
	
	public void copyFiles(Runnable next){
		
		(new FileCopyThread(this, next)).start();
	}
	
	public File getFirstFile(){
		List files = getFiles();
		if(files == null || files.size() == 0) return null;
		return (File) files.get(0);
	}
	
	public boolean isCopyChecked(){
		// A checked but hidden checkbox counts as unchecked. checkBox exists only after onCreate.
		return checkBox.isChecked() && (checkBox.getVisibility() == View.VISIBLE);
	}
	
	public boolean isCancelled(){
		return cancelled;
	}
	
	@Override
	public void onBackPressed() {
		// Back climbs one directory first and closes the dialog only at the top.
		if(browser.canGoUp()) browser.goUp();
		else super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case com.veldavel.xwidget_pro.R.id.button_up:
			browser.goUp();
			break;
		case com.veldavel.xwidget_pro.R.id.button_ok:
			// The dialog stays open while copying; DismissRunnable closes it from the main thread.
			if(isCopyChecked() && directory != null){
				final ProgressDialog progress = new ProgressDialog(getContext());
				progress.show();
				copyFiles(new DismissRunnable(this, progress));
			}else{
				dismiss();
			}
			break;
		case com.veldavel.xwidget_pro.R.id.button_go:
			// Empty search text is ignored.
			if(nameField.length() > 0){
				browser.search(nameField.getText().toString());
			}
			break;
		case com.veldavel.xwidget_pro.R.id.button_cancel:
			// Clears the selection and marks the dialog cancelled so callers can tell a cancel
			// from OK through isCancelled.
			browser.clearSelection();
			cancelled = true;
			cancel();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(com.veldavel.xwidget_pro.R.layout.file_selector_layout);
		ListView listView = (ListView)findViewById(com.veldavel.xwidget_pro.R.id.list);
		listView.setOnItemClickListener(this);
		findViewById(com.veldavel.xwidget_pro.R.id.button_ok).setOnClickListener(this);
		findViewById(com.veldavel.xwidget_pro.R.id.button_cancel).setOnClickListener(this);
		findViewById(com.veldavel.xwidget_pro.R.id.button_go).setOnClickListener(this);
		findViewById(com.veldavel.xwidget_pro.R.id.button_up).setOnClickListener(this);
		listView.setAdapter(browser);
		// The adapter also serves as the list's scroll listener.
		listView.setOnScrollListener(browser);
		checkBox = (CheckBox)findViewById(com.veldavel.xwidget_pro.R.id.checkBox1);
		checkBox.setChecked(checked);
		// Shown only when a target directory exists and the browser does not start in it.
		checkBox.setVisibility( (directory != null && directory.isDirectory() && !browser.getCurrentDir().equals(directory)) ? View.VISIBLE : View.GONE);
		nameField = (EditText)findViewById(com.veldavel.xwidget_pro.R.id.edit);
		nameField.addTextChangedListener(new FileNameWatcher(this));
		setTitle(com.veldavel.xwidget_pro.R.string.title_select_file);
		
		
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		File file = browser.getFile(arg2);
		// Folders are entered; files toggle their selection by list position.
		if(file.isDirectory()) browser.navigateTo(file);
		else{
			browser.toggleSelection(arg2);
			
		}
	}
	
}
