package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.app.XmlElement;

public class RenameCommand extends EditCommand{
	private String folder;
	private String newName;
	private String oldName;
	/**
	 * folder holds the attribute key. setProperty acts on the selection that EditCommand sets to
	 * the target first.
	 */
	public RenameCommand(XmlElement target, String att, String newV, String oldV) {
		super(target);
		folder=att;
		newName=newV;
		oldName=oldV;
	}

	@Override
	public void undoAction() {
		EditorManager.getInstance().getController().setProperty(folder, newName);
	}

	@Override
	protected void redoAction() {
		EditorManager.getInstance().getController().setProperty(folder, oldName);
	}

	@Override
	protected void releaseAction() {
		folder=null;
		newName=null;
	}
}
