package com.veldavel.xwidget_pro.core;

import com.veldavel.xwidget_pro.app.AbstractWidget;

/**
 * A core whose data changes with the device's connectivity; WidgetManager.refreshEventCores
 * refreshes these when the network comes back.
 */
public abstract class EventCore extends BaseCore {

	public EventCore(AbstractWidget app) {
		super(app);
	}
}
