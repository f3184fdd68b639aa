/*
 * Supplies input streams on demand and says whether readers must close them.
 */
package com.veldavel.xwidget_pro.util;

import java.io.InputStream;

public interface InputStreamSource
{
	public InputStream openStream();

	public boolean shouldClose();
}
