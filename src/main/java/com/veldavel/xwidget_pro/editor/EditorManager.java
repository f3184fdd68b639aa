/*
 * Process-wide singleton that holds the widget document open in the editor, its edit history, the
 * ObjectEditor controller and the save state. Loading or creating registers the document with
 * WidgetManager under id -100 and sets inEditor. isReady gates most operations on that flag plus a
 * folder name, and closeXWidget clears both. Edits reach the history through the listener
 * registered in the constructor. Saves run in SaveTask only when needsSave sees the document
 * ready, modified and not already saving. A Timer can run AutoSaveTask every minute. The static
 * currentFolder and dirty fields tell other code that a different widget was requested.
 */
package com.veldavel.xwidget_pro.editor;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.XWMenuActivity;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.LiveWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.app.XWidgetListener;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.util.ZipUtils;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The XWidgetEditor manage editor's variables and new/open/close widget.
 * 
 */
public class EditorManager {
	private static EditorManager instance;
	private static String currentFolder;
	/**
	 * Raised by setCurrentFolder; read and cleared by consumeDirty, and cleared by loadXWidget.
	 */
	private static boolean dirty;
	
	 EditHistory history;
	 protected AbstractWidget document;
	private boolean modified;
	/**
	 * Set by SaveTask from onPreExecute until onSaveFinished.
	 */
	boolean saving;
	/**
	 * Read by AutoSaveTask; set by finishEditing and suspendAutoSave.
	 */
	boolean skipAutoSave;
	private EditListener listener=new EditorChangeListener(this);
	private boolean autoSaveEnabled;
	ObjectEditor controller;
	private Timer autoSaveTimer;
	private TimerTask autoSaveTask;
	private static String[]names;
	Context context;
	
	/**
	 * Reached through getInstance. The listener is attached to the controller so that its changes
	 * feed this manager's history.
	 */
	protected EditorManager(){
		context=XWLib.getInstance();
		controller=new ObjectEditor();
		controller.addListener(listener);
		history=new EditHistory();
	}
	
	/**
	 * Open XWidget source;
	 * @param folderName 
	 */
	public static void openEditor(Context context, String folderName){
		
		Intent i=new Intent(context, XWidgetEditorActivity.class);
		i.putExtra("folderName", folderName);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The folder is recorded and flagged dirty only when a manager already exists; the
		// activity is started either way, with the folder in its extras.
		if(isActive()){
			setCurrentFolder(folderName);
		}
			context.startActivity(i);
		
	}
	
	public static void setCurrentFolder(String folderName) {
		if(currentFolder==folderName){
			return;
		}
		// After this, consumeDirty reports true once.
		currentFolder=folderName;
		dirty=true;
	}
	
	
	/** Attributes starting with "preview" or "editor" are not recorded in the history. */
	boolean isRecordable(XmlElement item, String attrName){
		// For example, "previewImage" is not recorded but "width" is.
		return !attrName.startsWith("preview") && !attrName.startsWith("editor");
	}

	public static EditorManager getInstance(){
		// Created lazily; releaseInstance resets it, so the next call builds a fresh manager.
		if(instance==null){
			instance=new EditorManager();
		}
		return instance;
	}
	
	public static File getEditorFile(String folderName){
		return new File(XWLib.getWidgetsDirectory() + folderName + "/editor.xul");
	}
	
	public static boolean isActive(){
		return instance!=null;
	}

	public static String getCurrentFolder() {
		return currentFolder;
	}

	/**
	 * @return true if current widget changed;
	 */
	public static boolean consumeDirty() {
		// Reading clears the flag, so a change is reported at most once, and never while no folder
		// is set.
		boolean changed=dirty;
		dirty=false;
		return changed && currentFolder!=null;
	}
	
	
	public Bitmap scaleToIcon(Bitmap src, String saveTo){
		if(src==null){
			return null;
		}
		saveTo = saveTo == null ? "Default.png" : saveTo;
		// Only "Icon.png" is redrawn centred on a 256x256 bitmap; other names come back unchanged.
		// A 200x400 source has aspect 0.5 and becomes 128x256 at left 64. A 100x100 source keeps
		// its size at left and top 78.
		if(saveTo.equals("Icon.png")){
			int S=256;
			Bitmap output=Bitmap.createBitmap(S,S, src.getConfig());
			//get real size
			Rect srcRect=new Rect(0,0,src.getWidth(), src.getHeight());
			float width = srcRect.width();
			float height = srcRect.height();
			float aspect = (float)srcRect.width() / (float)srcRect.height();
			RectF dest=new RectF();
			// A 512x256 source has aspect 2, so it is scaled to 256x128 and placed at top
			// (256-128)/2 = 64.
			if(srcRect.width() > S && srcRect.height() <= width){
				height = S / aspect;
				width = S;
			}else if(srcRect.height() > S && srcRect.height() > srcRect.width()){
				width = S * aspect;
				height = S;
			}
			dest.left = (S-width) / 2;
			dest.right = dest.left + width;
			dest.top = (S-height) / 2;
			dest.bottom = dest.top + height;
			new Canvas(output).drawBitmap(src, srcRect, dest, null);
			src = output;
		}
		return src;
	}

	public EditHistory getHistory() {
		return history;
	}

	/**
	 * {@link #saveWithCallback(int, Runnable)}
	 * @param type
	 */
	public void save(int type){
		saveWithCallback(type, null);
	}
	
	/**
	 * And complete callback after done saving.
	 * @param target 0 writes both files, 1 the widget info, 2 the xul source
	 * @param callback Executes after done saving file in UI thread.
	 */
	public void saveWithCallback(int target, Runnable callback){
		// With nothing to save, the callback still runs, immediately and on the caller's thread.
		if(!needsSave()){
			if(callback!=null){
				callback.run();
			}
			return;
		}
		// SaveTask sets saving before its background work, so a second call made before it
		// finishes falls into the branch above.
		new SaveTask(this, target, callback).execute();
	}
	
	
	/**
	 * Load widget info into widget model;
	 * @param folderName
	 */
	public void loadXWidget(String folderName, XWidgetListener l){
		dirty=false;
		Log.d("XWidgetEditor","loadXWidget:folder="+folderName);
		//release cached data
		if(document!=null){
			closeXWidget();
		}else{
			document=new LiveWidget(context,folderName,-100);
		}
		document.setFolderName(folderName);
		document.addListener(l);
		WidgetManager.getInstance().putWidget(-100, document);
		// inEditor is part of isReady, and closeXWidget resets it. Without this line, needsSave
		// and most getters refuse to work.
		document.inEditor=true;
		document.setTag("editor_"+folderName);
		document.reload();
		// Cleared after reload so that a freshly loaded document is not a pending save.
		setModified(false);
	}
	
	/**
	 * @param folderName widget folder's short name
	 * @param name display name
	 */
	public void createXWidget(String folderName, String name, String template, Runnable callback){
		
		if(document!=null){
			closeXWidget();
		}else{
			//start create, no document assigned;
			document=new LiveWidget(XWLib.getInstance(),folderName,-100);
		}
		document.setFolderName(folderName);
		document.setName(name);
		document.setWidth(200);
		document.setHeight(200);
		// Both inEditor and setModified(true) are needed, otherwise needsSave refuses and only the
		// callback runs.
		document.inEditor=true;
		//force save
		setModified(true);
		if(template==null){
			//empty xwidget
			File dstDir=new File(XWLib.getWidgetsDirectory(), folderName);
			if(!dstDir.exists()){
				dstDir.mkdirs();
			}
			document.ensureAttributes();
			// Stored as strings, for example "200".
			document.getAttributes().put("width", document.getWidth()+"");
			document.getAttributes().put("height", document.getHeight()+"");
			// Mode 0 writes both the widget info and the xul source.
			saveWithCallback(0, callback);
		}else{
			//copy from template
			new TemplateCopyThread(this,template,callback).start();
		}
	}
	
	public void setModified(boolean isModified){
		modified=isModified;
	}
	
	public WidgetElement getItem(String name){
		if(!isReady()) return null;
		return document.findElementByName(name);
	}
	
	public void setAutoSaveEnabled(boolean enabled){
		autoSaveEnabled=enabled;
		// A cancelled Timer cannot be rescheduled, so a new Timer and task are created each time
		// saving is enabled.
		if(autoSaveTimer!=null){
			autoSaveTimer.cancel();
			autoSaveTimer.purge();
		}
		if(enabled){
			autoSaveTimer=new Timer();
			autoSaveTask=new AutoSaveTask(this);
			// First run after 60 seconds, then every 60 seconds.
			autoSaveTimer.schedule(autoSaveTask, 60 * 1000,60*1000);
		}
	}
	
	
	/**
	 * Save bitmap into working project folder. support png and jpg;
	 * @param saveTo compressed file name;
	 */
	public boolean saveBitmap(Bitmap bitmap, String saveTo){
		if(bitmap==null) return false;
		saveTo = saveTo==null ? "Default.png" : saveTo;
		boolean saved=false;
		// Only an Icon.png target is rescaled; other bitmaps are written at their own size.
		bitmap=scaleToIcon(bitmap, saveTo);
		FileOutputStream out=null;
		try {
			out=new FileOutputStream(document.getWidgetDir() + saveTo);
			Bitmap.CompressFormat fmt=null;
			// The format is chosen by suffix. A name ending in neither png nor jpg still opens the
			// file but writes nothing and returns false.
			if(saveTo.endsWith("png")){
				fmt=Bitmap.CompressFormat.PNG;
				saved=bitmap.compress(fmt, 100, out);
			}else if(saveTo.endsWith("jpg")){
				fmt=Bitmap.CompressFormat.JPEG;
				saved=bitmap.compress(fmt, 100, out);
			}
			// Drops the cached copy so that the next load reads the new file.
			XWLib.bitmapCache.invalidate(document.getWidgetDir() + saveTo);
		} catch (FileNotFoundException e) {
		}finally{
			try {
				if(out!=null) out.close();
			} catch (IOException e) {
			}
		}
		return saved;
	}
	
	/**
	 * Get preview bitmap of current widget
	 */
	@SuppressWarnings("deprecation")
	public Bitmap captureBitmap(){
		if(!isReady()) return null;
		// Sized from the document; ARGB_8888 uses 4 bytes a pixel, so 200x200 takes 160,000 bytes.
		Bitmap target=Bitmap.createBitmap(document.getWidth(),document.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(target);
		document.paint(c);
		return target;
	}

	public AbstractWidget getXWidget() {
		return document;
	}
	
	public String getFolderName(){
		return hasFolder() ? document.getFolderName() : null;
	}
	
	public String getFolderPath(){
		// Falls back to the widgets root when no document is open.
		return !isReady() ? XWLib.getWidgetsDirectory() : document.getWidgetDir();
	}
	
	
	public boolean needsSave(){
		if(!isReady()) return false;
		// Prevents a second save from starting while SaveTask runs.
		if(saving) return false;
		if(!isModified()) return false;
		return true;
	}

	/**
	 * inEditor is the "open" flag: the load and create methods set it, and closeXWidget
	 * clears it.
	 */
	public boolean isReady(){
		return document!=null && document.inEditor && document.getFolderName()!=null;
	}
	
	public void finishEditing(){
		// Writes the editor.xul scratch copy in the background, then stops further autosaves.
		writeXulAsync();
		skipAutoSave=true;
	}

	public void suspendAutoSave(){
		skipAutoSave=true;
	}

	public void closeXWidget() {
		// Order: unregister the -100 widget, dispose the history, stop the timer, then reset the
		// document but keep the object for reuse.
		WidgetManager.getInstance().removeWidget(-100);
		getHistory().clear();
		setAutoSaveEnabled(false);
		if(document!=null){
			document.setFolderName((String)null);
			document.inEditor=false;
			document.clear();
		}
	}

	public void releaseInstance() {
		closeXWidget();
		// Nulling both makes isActive false and forces a new manager and document next time.
		document=null;
		instance=null;
	}
	
	public void openMenuActivity(){
		if(!isReady()) return;
		Intent intent = new Intent(context, XWMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		//set data for intent cache 
		Uri uri=Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(document.getWidgetId()));
		intent.setData(uri);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, document.getWidgetId());
		context.getApplicationContext().startActivity(intent);
	}
	
	public List getWidgetList(){
		if(!isReady()){
			return null;
		}else{
			ArrayList names=new ArrayList();
			document.collectNames(names);
			return names;
		}
	}
	
	public boolean hasFolder(){
		// isReady already requires a folder name, so this matches isReady.
		return isReady() && document.getFolderName() != null;
	}
	
	public ObjectEditor getController(){
		return controller;
	}

	public boolean isModified() {
		return modified;
	}
	
	public void writeXulAsync(){
		if(!isReady()){
			return;
		}
		synchronized(document){
			new XulWriteThread(this).start();
		}
		
	}
	
	public void deleteEditorFile(){
		if(!isReady()){
			return;
		}
		// editor.xul is the scratch copy written by XulWriteThread; SaveTask calls this after a
		// successful write.
		File f=EditorManager.getEditorFile(document.getFolderName());
		if(f!=null){
			f.delete();
		}
	}

	public String exportXWidget() {
		if(!isReady()){
			return null;
		}
		String output = XWLib.getPackagedDirectory() + "/" + getFolderName() + ".xwp";
		
		File f = new File(output);
		
		if(!f.getParentFile().exists()){
			f.getParentFile().mkdirs();
		}
		
		// Any older package is deleted, then the folder under "Widgets/" is zipped into it. On any
		// exception the stack trace is printed and null is returned.
		f.delete();
		
		try{
			f.createNewFile();
			ZipUtils.zip(XWLib.getAppDirectory(), "Widgets/" + getFolderName(), output);
			
			return output;
			
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return null;
	}

}
