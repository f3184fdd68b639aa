/*
 * Records one attribute change with its old and new values. Undo writes the previous value back
 * and redo writes the new value, each through setProperty on the selection. A null previous value
 * is passed as it stands.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.app.XmlElement;

public class RenameCommand extends EditCommand{
	private String key;
	private String previousValue;
	private String newValue;
	/**
	 * setProperty acts on the selection that EditCommand sets to
	 * the target first.
	 */
	public RenameCommand(XmlElement target, String att, String previous, String value) {
		super(target);
		key=att;
		previousValue=previous;
		newValue=value;
	}

	@Override
	public void undoAction() {
		EditorManager.getInstance().getController().setProperty(key, previousValue);
	}

	@Override
	protected void redoAction() {
		EditorManager.getInstance().getController().setProperty(key, newValue);
	}

	@Override
	protected void releaseAction() {
		key=null;
		previousValue=null;
	}
}
