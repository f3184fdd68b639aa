/*
 * Reads a widget's header info and always passes it to applyConfig(), including null when loading
 * failed. With a package context, the parent directory of path is loaded from assets; otherwise
 * path itself is read as a file.
 */
package com.veldavel.xwidget_pro.util;

import android.util.Log;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetInfo;

final class WidgetLoadTask implements Runnable
{
	final AbstractWidget host;
	final String path;

	WidgetLoadTask(AbstractWidget host, String src)
	{
		this.host = host;
		path = src;
	}

	@Override
	public void run()
	{
		WidgetInfo info = null;
		if (host.getPackageContext() != null)
		{
			info = WidgetXmlLoader.loadWidget(host.getPackageContext(), new java.io.File(path).getParent());
		}
		else
		{
			info = WidgetXmlLoader.loadWidgetFromFile(path);
		}
		if (info == null)
		{
			Log.e(WidgetXmlLoader.class.getSimpleName(), "Error loading xml from " + path);
		}
		host.applyConfig(info);
	}

}
