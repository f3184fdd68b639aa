/*
 * Posted to the main handler after layout loading; starts the loader's widget.
 */
package com.veldavel.xwidget_pro.util;

class LoadSuccessTask implements Runnable
{
	final XmlLoaderThread loader;
	LoadSuccessTask(XmlLoaderThread loader)
	{
		this.loader=loader;
	}
	@Override
	public void run()
	{
		loader.host.start();
	}

}
