/*
 * Records a layer shift of delta positions. Undo shifts the selected element by -delta and redo by
 * +delta, with EditCommand first selecting the target. For example, a shift of 2 is undone by
 * shifting -2.
 */
package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.app.XmlElement;

/**
 * Position change by delta value;
 */
public class PositionCommand extends EditCommand {
	private int delta;

	public PositionCommand(Countable countable, int deltaV) {
		super((XmlElement) countable);
		delta=deltaV;
	}

	@Override
	protected void undoAction() {
		EditorManager.getInstance().getController().shiftSelected(-delta);
	}

	@Override
	protected void redoAction() {
		EditorManager.getInstance().getController().shiftSelected(delta);
	}

	@Override
	protected void releaseAction() {
	}
	
}
