package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.view.WidgetElement;

class ItemMoveCommand extends EditCommand {
	private WidgetElement item;
	private WidgetElement parent;
	private int pastion;

	/**
	 * @param movedItem moved item
	 * @param nextContainer target
	 * @param destPastion
	 */
	protected ItemMoveCommand(WidgetElement movedItem, WidgetElement nextContainer,
			int destPastion) {

		super(movedItem);
		item=nextContainer;
		parent=movedItem.getParentElement();
		pastion=destPastion;
		
	}


	
	
	/**
	 * Each action swaps pastion with the target's current index, so repeated undo and redo
	 * alternate between the two indexes.
	 */
	@Override
	protected void undoAction() {
		int c=pastion;
		pastion=((Countable)getTarget()).getIndex();
		EditorManager.getInstance().getController().moveSelectedAt(item,c);
		
	}




	@Override
	protected void redoAction() {
		int c=pastion;
		pastion=((Countable)getTarget()).getIndex();
		EditorManager.getInstance().getController().moveSelectedAt(parent,c);
		
	}
	
	@Override
	protected void releaseAction() {
		item=null;
		parent=null;
		
	}
}
