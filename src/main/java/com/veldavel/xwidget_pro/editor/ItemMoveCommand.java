package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.view.WidgetElement;

class ItemMoveCommand extends EditCommand {
	private WidgetElement oldParent;
	private WidgetElement newParent;
	private int position;

	/**
	 * @param movedItem moved item
	 * @param previousParent parent before the move
	 * @param index index before the move
	 */
	protected ItemMoveCommand(WidgetElement movedItem, WidgetElement previousParent,
			int index) {

		super(movedItem);
		oldParent=previousParent;
		newParent=movedItem.getParentElement();
		position=index;
		
	}


	
	
	/**
	 * Each action swaps position with the target's current index, so repeated undo and redo
	 * alternate between the two indexes.
	 */
	@Override
	protected void undoAction() {
		int c=position;
		position=((Countable)getTarget()).getIndex();
		EditorManager.getInstance().getController().moveSelectedAt(oldParent,c);
		
	}




	@Override
	protected void redoAction() {
		int c=position;
		position=((Countable)getTarget()).getIndex();
		EditorManager.getInstance().getController().moveSelectedAt(newParent,c);
		
	}
	
	@Override
	protected void releaseAction() {
		oldParent=null;
		newParent=null;
		
	}
}
