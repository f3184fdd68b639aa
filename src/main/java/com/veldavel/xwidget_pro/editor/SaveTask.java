/*
 * Writes the open document to disk off the UI thread. Mode 0 writes both files, mode 1 only the
 * widget info and mode 2 only the xul source. After the writes the editor.xul scratch file is
 * deleted. Back on the UI thread, onSaveFinished clears saving, keeps the document modified on
 * failure, toasts and broadcasts a reload on success, and then runs the callback.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.Writer;

import org.xmlpull.v1.XmlPullParserException;

/**
 * saving stays true from onPreExecute until onSaveFinished, so needsSave refuses overlapping saves.
 */
class SaveTask extends AsyncTask {
	final EditorManager manager;
	final int mode;
	final Runnable callback;

	SaveTask(EditorManager aThis, int saveMode, Runnable runnable) {
		manager = aThis;
		mode = saveMode;
		callback = runnable;
	}

	protected Boolean saveInBackground(Object obj[]) {
		Writer writer = null;
		Boolean result;
		try{
			if((mode == 0) || (mode == 1)){
				writer = WidgetXmlWriter.openWidgetFile(manager.document);
				WidgetXmlWriter.writeInfo(manager.document, writer);
				// Closed here so that the variable can take the second writer; the finally block
				// closes whichever writer was opened last.
				writer.close();				
			}
			if((mode == 0) || (mode == 2)){
				writer = WidgetXmlWriter.openMainSourceFile(manager.document);
				WidgetXmlWriter.writeXul(manager.document, writer);
				writer.close();
			}
			// Reached only when every requested write succeeded.
			manager.deleteEditorFile();
			result = true;
		} catch (IllegalArgumentException wtf) {
			wtf.printStackTrace();
			result = false;
		} catch (IllegalStateException wtf) {
			wtf.printStackTrace();
			result = false;
		} catch (XmlPullParserException wtf) {
			wtf.printStackTrace();
			result = false;
		} catch (IOException wtf) {
			wtf.printStackTrace();
			result = false;
		}finally{
			if(writer != null){
				try {
					writer.close();
				} catch (IOException wtf) {
				}
			}
		}
		return result;
	}

	protected void onSaveFinished(Boolean success) {
		manager.saving = false;
		// A failed save stays modified, so the next autosave tick tries again.
		manager.setModified(!success.booleanValue());
		if(success.booleanValue()){
			Toast.makeText(manager.context, "saving success", Toast.LENGTH_SHORT).show();
			// The broadcast carries the folder name so that running copies of this widget reload.
			Intent intent = new Intent("com.veldavel.xwidget_pro.reloadWidget");
			intent.putExtra("folderName", manager.document.getFolderName());
			manager.context.sendBroadcast(intent);
		}		
		// The callback runs after both success and failure.
		if(callback != null){
			callback.run();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return saveInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onSaveFinished((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		manager.saving = true;
	}
}
