/*
 * Singleton that shows widget views as floating system-alert windows. It tracks them in a
 * SparseArray keyed by negative ids counting down from -1000. Adding creates the view, attaches
 * drag and long-press handlers, registers its widget with WidgetManager under the same id and
 * starts a preview; removing undoes the window, the registry entry and the widget. Methods that
 * change views are synchronized on the instance.
 */
package com.veldavel.xwidget_pro.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.veldavel.xwidget_pro.XWLib;

public class WidgetWindowManager
{

	private  SparseArray views;
	private  WindowManager windowManager;
	private static WidgetWindowManager instance;
	/**
	 * Negative, so these ids cannot clash with positive app widget ids, which
	 * WidgetManager.reloadByName skips.
	 */
	private static int nextId = -1000;
	private View.OnTouchListener touchListener = new DragTouchListener(this);
	private  Context context;

	private WidgetWindowManager()
	{
		views = new SparseArray();
		context = XWLib.getInstance();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static WidgetWindowManager getInstance()
	{
		if (instance == null)
			instance = new WidgetWindowManager();
		return instance;
	}

	private int nextId()
	{
		// Post-decrement: the first call returns -1000, the next -1001.
		return nextId--;
	}


	public synchronized View removeView(int id)
	{
		XWidgetView v = (XWidgetView) views.get(id);
		if (v == null) return null;
		// Dropped from the map first, then detached from the window manager, unregistered and
		// recycled.
		views.remove(id);
		windowManager.removeView(v);
		WidgetManager.getInstance().removeWidget(id);
		v.recycleXWidget();
		return v;
	}

	public synchronized void checkLayoutParams(View xwidgetView)
	{
		WindowManager.LayoutParams layoutParams = getLayoutParams(xwidgetView);
		if (layoutParams == null) return;

	}
	public synchronized void moveView(XWidgetView view, int newX, int newY)
	{

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Only views attached as windows can be repositioned; others are ignored.
		if (layoutParams instanceof WindowManager.LayoutParams)
		{
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) layoutParams;
			params.x = newX;
			params.y = newY;
			windowManager.updateViewLayout(view, params);
			// Marks the view as moved so the click at finger-up is swallowed in performClick.
			view.setMoved(true);
		}


	}


	public synchronized void addWidgetView(String packageName, String widgetDir)
	{
		int viewId = nextId();
		XWidgetView xview = new XWidgetView(context, viewId, widgetDir, packageName);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Top-left gravity makes x and y offsets from the screen's top-left corner, matching the
		// raw-coordinate deltas of the drag.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input goes to what lies beneath; the flags also keep the screen on
		// and let the window extend past screen edges.
		lp.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		xview.setOnTouchListener(touchListener);
		windowManager.addView(xview, lp);
		views.put(viewId, xview);

		// Registered under the view id, so removal by that id clears both the view and the widget.
		WidgetManager.getInstance().putWidget(viewId, xview.getXwidget());
		xview.setOnLongClickListener(new WidgetLongClickListener(this));
		// Started after addView, so the preview thread's postInvalidate reaches an attached view.
		xview.startPreview();

	}


	public WindowManager.LayoutParams getLayoutParams(View v)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp instanceof WindowManager.LayoutParams)
			return (WindowManager.LayoutParams) lp;
		return null;
	}

}
