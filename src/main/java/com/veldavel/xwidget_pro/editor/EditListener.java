package com.veldavel.xwidget_pro.editor;

import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.view.WidgetElement;

/** Listener to handle edit events */
public interface EditListener {
	/** The selection is replaced by another object */
	public void onSelectionChanged(XmlElement obj);
	/** Layer is changed */
	public void onLayerChanged(XmlElement obj, int delta);
	/** New item is added */
	public void onObjectAdded(XmlElement obj, WidgetElement parent);
	/**  Some property is changed */
	public void onPropertyChanged(XmlElement obj, String name, String value);
	/**  Some property is modified */
	public void onPropertyReplaced(XmlElement obj, String name, String value, String previous);
	/** Existing object is moved into another parent */
	public void onObjectMoved(WidgetElement obj, WidgetElement previousParent, int index);
	/** Object is removed */
	public void onObjectRemoved(XmlElement obj, WidgetElement parent);
	
}
