/*
 * A worker thread that builds a widget's elements, cores, menu items and hotspots from its layout
 * XML. A null path falls back to the widget's directory plus main file. The file is opened from
 * assets when a package context exists and from disk otherwise. Success or any exception is posted
 * to the main handler, and the stream is closed either way.
 */
package com.veldavel.xwidget_pro.util;

import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class XmlLoaderThread extends Thread
{
	final String path;
	final AbstractWidget host;
	XmlLoaderThread(String src, AbstractWidget host)
	{
		path = src;
		this.host = host;
	}

	@Override
	public void run()
	{
		String s = path;
		if(s==null)
		{
			s=host.getWidgetDir()+host.getMainFile();
		}
		java.io.InputStream in_widget=null;
		try
		{
			StyleUtils.markTime();
				if(host.getPackageContext()!=null)
				{
					in_widget = host.getPackageContext().getAssets().open(s);
				}
				else
				{
					in_widget = new FileInputStream(s);
				}
				WidgetXmlLoader.loadElements(in_widget, host);
				Log.i("XMLLoader", s + " use time(ms):" + StyleUtils.elapsedSinceMark());
				XWLib.mainHandler.post(new LoadSuccessTask(this));
		}
		catch (Exception e)
		{
			Log.e("XMLLoader", e.getLocalizedMessage(), e);
			XWLib.mainHandler.post(new LoadErrorTask(this,e));
		}finally{
			if (in_widget != null)
			{
				try
				{
					in_widget.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
		
}
