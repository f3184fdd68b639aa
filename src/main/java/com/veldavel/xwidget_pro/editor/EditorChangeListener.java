package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.view.WidgetElement;

/**
 * Observe UI change;
 *
 */
class EditorChangeListener implements EditListener{
	final EditorManager manager;
	EditorChangeListener(EditorManager aThis) {
		manager = aThis;
	}

	
	@Override
	public void onPropertyChanged(XmlElement parent, String key,
			String newV) {
		manager.setModified(true);
	}


	@Override
	public void onObjectAdded(XmlElement parentAdded, WidgetElement newAdded) {
		manager.setModified(true);
		// Skipped during a replay so undo or redo does not push new commands and wipe the redo
		// stack.
		if(manager.history.undoing){
			return;
		}
		AddRemoveCommand h = new AddRemoveCommand(parentAdded,true, null);
		manager.history.push(h);
	}


	@Override
	public void onObjectRemoved(XmlElement parentRemoved, WidgetElement old) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		AddRemoveCommand h = new AddRemoveCommand(parentRemoved, false, old);
		manager.history.push(h);
	}


	@Override
	public void onLayerChanged(XmlElement item, int oldPosition) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		if(item instanceof Countable){
			manager.history.recordPosition(item, oldPosition);
		}
	}


	
	@Override
	public void onObjectMoved(WidgetElement old, WidgetElement new_,
			int pastion) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		ItemMoveCommand cmd = new ItemMoveCommand( old, new_, pastion);
		manager.history.push(cmd);
		
	}


	@Override
	public void onSelectionChanged(XmlElement old) {
		if(manager.history.undoing){
			return;
		}
	}


	@Override
	public void onPropertyReplaced(XmlElement item, String key,
			String oldV, String newV) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		// No-op changes are dropped: both values null, or values that are equal.
		if(oldV == null && newV == null){
			return;
		}
		if(oldV != null && oldV.equals(newV)){
			return;
		}
		// "preview" and "editor" attributes change the widget but are never undoable.
		if(manager.isRecordable(item, key)){
			manager.history.recordRename(item,key, newV, oldV);
		}
	}
}
