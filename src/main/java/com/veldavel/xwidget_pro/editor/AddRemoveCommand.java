package com.veldavel.xwidget_pro.editor;

import android.util.Log;

import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.view.WidgetElement;

/**
 * Records adding or removing an object so it can be undone and redone.
 */
public class AddRemoveCommand extends EditCommand{

	WidgetElement item;
	int position;
	boolean added;
	WidgetElement previousItem;
	

	/**
	 * Stores the target's parent and its index. pre is the parent of a removed element, and is
	 * null for an add.
	 */
	public AddRemoveCommand(final XmlElement target,final boolean added_,final WidgetElement pre) {
		super(target);
		if(target instanceof WidgetElement){
			WidgetElement we=(WidgetElement)target;
			item=we.getParentElement();
		}
		if(target instanceof Countable){
			Countable cc=(Countable)target;
			// A removed object is out of its list by now, so its old index comes from the editor.
			position = added_ ? cc.getIndex() : EditorManager.getInstance().getController().removedIndex;
		}
		added=added_;
		previousItem=pre;
	}
	
	
	
	@Override
	protected void undoAction() {
		// Undo of an add deletes the controller's selection, which EditCommand.undo has just set
		// to the target.
		if(added){
			EditorManager.getInstance().getController().deleteSelected();
		}else{
			//revert selectedItem's position
			Log.d("XWidgetEditor","AddRemoveHistory undo@" + getTarget());
			// Undo of a remove re-attaches the removed element at its recorded index.
			EditorManager.getInstance().getController().attachSelected(previousItem,position);
		}
	}

	@Override
	protected void redoAction() {
		// Redo mirrors undo: delete after a remove, re-attach after an add.
		if(!added){
			EditorManager.getInstance().getController().deleteSelected();
		}else{
			EditorManager.getInstance().getController().attachSelected(item,position);
		}
	}



	@Override
	protected void releaseAction() {
		item=null;
		previousItem=null;
		
	}

	
}
