/*
 * Keeps bounded undo and redo stacks of edit commands. A new command goes on the undo stack and
 * disposes every redo command. Undo and redo move one command between the stacks and replay it
 * while undoing is set. EditorChangeListener checks that flag so replayed edits are not pushed
 * again, which would wipe the redo stack. Commands dropped by the limit or by clear are disposed
 * so they release their element references.
 */
package com.veldavel.xwidget_pro.editor;

import android.util.Log;

import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.app.XmlElement;

import java.util.Stack;

/**
 * Undo and redo stacks of edit commands.
 */
public class EditHistory {
	
		/**
		 * Raw Stack of EditCommand: index 0 holds the oldest entry and the top holds the newest.
		 */
		private Stack undoStack=new Stack();
		private Stack redoStack=new Stack();
		private EditCommand pendingCommand;
		private int limit=20;
		/**
		 * True only while a command replays; EditorChangeListener reads it to skip recording.
		 */
		boolean undoing;

		private void clearRedo(){
			for(EditCommand cmd:(Stack<EditCommand>) redoStack){
				cmd.dispose();
			}
			redoStack.clear();
		}
		
		private void clearUndo(){
			for(EditCommand cmd:(Stack<EditCommand>) undoStack){
				cmd.dispose();
			}
			undoStack.clear();
		}
		public void setLimit(int limit) {
			this.limit = limit;
		}
		
		public void recordPosition(XmlElement item, int oldPosition){
				// Only Countable items have an index to shift, so other items record nothing.
				if(!(item instanceof Countable)) return;
				push(new PositionCommand((Countable)item, oldPosition));
		}
		
		public void recordPropertyChange(XmlElement item, String key, String previous, String value) {
			push(new RenameCommand(item,key,previous,value));
			
		}

		public void push(EditCommand c){
			// Only equality is tested: with the default limit of 20, the 21st push first removes
			// and disposes the oldest command at index 0.
			if(undoStack.size()==limit){
				EditCommand dis = (EditCommand) undoStack.remove(0);
				if(dis!=null) dis.dispose();
			}
			undoStack.push(c);
			// A fresh edit makes the redone future invalid, so the redo commands are disposed
			// below.
			pendingCommand = null;
			//dispose all redo commands
			clearRedo();
		}
		
		public boolean canUndo(){
			return undoStack.size()>0;
		}
		
		public boolean canRedo(){
			return redoStack.size()>0;
		}
		
		public void undo(){
			if(!canUndo()) return;
			undoing=true;
			EditCommand h=(EditCommand) undoStack.pop();
			// The command moves to the other stack before it replays, so the flag covers the
			// replay and the listener records nothing.
			redoStack.push(h);
			h.undo();
			undoing=false;
			Log.d("History", "undo " + undoStack.size());
		}
		
		public void redo(){
			if(!canRedo()) return;
			undoing=true;
			EditCommand h=(EditCommand) redoStack.pop();
			undoStack.push(h);
			h.redo();
			undoing=false;
			Log.d("History", "redo " + redoStack.size());
		}
		
		public void clear(){
			clearUndo();
			clearRedo();
		}

}
