/*
 * Element tagged "layer" that ignores events and takes everything else from WidgetElement.
 */
package com.veldavel.xwidget_pro.view;

import com.veldavel.xwidget_pro.app.AbstractWidget;

public class LayerElement extends WidgetElement {

	public LayerElement(AbstractWidget owner){
		super(owner);
		
	}

	@Override
	public void handleEvent(Object obj) {
		// do nothing
		
	}

	@Override
	public String getTagName() {
		
		return "layer";
	}

}
