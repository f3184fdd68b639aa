/*
 * Posted to the main handler to pass a loading exception to the loader's widget.
 */
package com.veldavel.xwidget_pro.util;

class LoadErrorTask implements Runnable
{
	final XmlLoaderThread loader;
	final Exception error;
	
	
	LoadErrorTask(XmlLoaderThread loader, Exception e)
	{
		this.loader=loader;
		error=e;
	}

	@Override
	public void run()
	{
		loader.host.load(this.error);
	}

}
