/*
 * Turns change events from the ObjectEditor into undo history entries. Every event except a
 * selection change marks the manager modified, so the next save writes it. While history.undoing
 * is set, the event comes from a command being replayed and nothing is recorded. Each kind of
 * change maps to its own command: add or remove, layer shift, move between parents, and property
 * replacement.
 */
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
	public void onPropertyChanged(XmlElement obj, String name,
			String value) {
		manager.setModified(true);
	}


	@Override
	public void onObjectAdded(XmlElement obj, WidgetElement parent) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		// Null parent: an undone add deletes the selection instead of reattaching it.
		AddRemoveCommand h = new AddRemoveCommand(obj,true, null);
		manager.history.push(h);
	}


	@Override
	public void onObjectRemoved(XmlElement obj, WidgetElement parent) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		// The parent is kept so that undo can reattach the object to it at the removed index.
		AddRemoveCommand h = new AddRemoveCommand(obj, false, parent);
		manager.history.push(h);
	}


	@Override
	public void onLayerChanged(XmlElement obj, int delta) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		if(obj instanceof Countable){
			// The delta becomes PositionCommand's delta; undo shifts back by its negation.
			manager.history.recordPosition(obj, delta);
		}
	}


	
	@Override
	public void onObjectMoved(WidgetElement obj, WidgetElement previousParent,
			int index) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		ItemMoveCommand cmd = new ItemMoveCommand( obj, previousParent, index);
		manager.history.push(cmd);
		
	}


	@Override
	public void onSelectionChanged(XmlElement obj) {
		if(manager.history.undoing){
			return;
		}
	}


	@Override
	public void onPropertyReplaced(XmlElement obj, String name,
			String value, String previous) {
		manager.setModified(true);
		if(manager.history.undoing){
			return;
		}
		// Two nulls or equal values are not a change. Previous "a" and value "a" returns here, but
		// previous "a" and value null is still recorded.
		if(value == null && previous == null){
			return;
		}
		if(value != null && value.equals(previous)){
			return;
		}
		// Attributes named like "previewX" or "editorY" are not recorded.
		if(manager.isRecordable(obj, name)){
			manager.history.recordPropertyChange(obj,name, previous, value);
		}
	}
}
