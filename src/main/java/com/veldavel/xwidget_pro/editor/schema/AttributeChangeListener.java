package com.veldavel.xwidget_pro.editor.schema;

/**
 * Told after an attribute's value was stored; oldValue is the value before.
 */
public interface AttributeChangeListener {
	boolean onAttributeChanged(AttributeItem item, String oldValue);
}
