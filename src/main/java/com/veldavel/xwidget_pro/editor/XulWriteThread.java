/*
 * Writes the document's xul to editor.xul in the widget folder on its own thread. Errors are
 * ignored and the writer is closed in the finally block. Unlike SaveTask, it leaves the saving and
 * modified flags alone.
 */
package com.veldavel.xwidget_pro.editor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.xmlpull.v1.XmlPullParserException;

class XulWriteThread extends Thread{
	final EditorManager manager;
	XulWriteThread(EditorManager aThis) {
		manager = aThis;
	}

	@Override
	public void run() {
		Writer writer=null;
		try {
			// FileWriter truncates an existing editor.xul before writing.
			writer=new FileWriter(EditorManager.getEditorFile(manager.getXWidget().getFolderName()));
			WidgetXmlWriter.writeXul(manager.getXWidget(), writer);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}finally{
			try {
				if(writer!=null){
					writer.close();
				}
			} catch (IOException ex) {
			}
		}
	}
}
