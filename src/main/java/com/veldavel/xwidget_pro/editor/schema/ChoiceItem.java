package com.veldavel.xwidget_pro.editor.schema;

/**
 * One choice of a list attribute: the label shown and the value stored.
 */
class ChoiceItem {
	String label;
	String value;

	ChoiceItem(String label, String value) {
		this.label = label;
		this.value = value;
	}
}
