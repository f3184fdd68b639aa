package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.app.XmlElement;

/**
 * Base class for all edit actions.
 *
 */
abstract class EditCommand {

	private XmlElement target;

	/** each action(ADD,REMOVE,or workflow MOVE) undo/redo have same logic;
	 * just like a method, named "add" should do same thing in variance*/
	protected abstract void undoAction();
	protected abstract void redoAction();
	protected abstract void releaseAction();
	
	protected EditCommand(XmlElement target) {
		this.target=target;
		
	}
	
	/** Clean resource references for GC;*/
	public void dispose(){
		target=null;
		releaseAction();
	}
	
	
	public XmlElement getTarget() {
		return target;
	}
	
	/**
	 * The target is selected first because every subclass action works on the controller's
	 * selection. commitChanges applies the result.
	 */
	public void redo(){
		//request update selection;
		EditorManager.getInstance().getController().selectObject(target);
		redoAction();
		EditorManager.getInstance().getController().commitChanges();
	}

	public void undo(){
		EditorManager.getInstance().getController().selectObject(target);
		undoAction();
		EditorManager.getInstance().getController().commitChanges();
	}	
}
