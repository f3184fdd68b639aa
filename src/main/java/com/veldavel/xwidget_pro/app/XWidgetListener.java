/*
 * Callback interface for the stages of loading and rendering a widget: start, bitmap ready, error,
 * loaded and cancelled, each given the widget concerned.
 */
package com.veldavel.xwidget_pro.app;

import android.graphics.Bitmap;

public interface XWidgetListener
{
	public void onStart(AbstractWidget xwidget);

	public void onBitmapReady(AbstractWidget xwidget, Bitmap b);

	public void onError(AbstractWidget xwidget, Exception e);

	public void onLoaded(AbstractWidget xwidget);

	public void onCancelled(AbstractWidget xwidget);
}
