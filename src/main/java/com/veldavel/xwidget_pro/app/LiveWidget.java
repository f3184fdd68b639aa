/*
 * Shows a rendered widget picture on the home screen through RemoteViews. onLayout starts a
 * PaintTask thread, which fills bitmap through allocateBitmap and paint. The main handler then
 * calls onRenderFinished, which hands the bitmap to pushBitmap. pushBitmap and onResize each build
 * complete views for the layout that align selects, binding the background click, up to fifteen
 * hotspot regions and the scale padding before calling updateAppWidget. The bitmap and canvas
 * fields are shared between the paint thread and the main thread.
 */
package com.veldavel.xwidget_pro.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.XWidgetClickReceiver;
import com.veldavel.xwidget_pro.view.Hotspot;

public class LiveWidget extends AbstractWidget {
	/**
	 * The rendered frame. PaintTask writes it on its own thread, and pushBitmap, onResize and
	 * onStart read it; onRenderFinished recycles and drops it once the widget is disabled.
	 */
	protected Bitmap bitmap;
	/**
	 * Kept across paints: PaintTask creates it once and afterwards only rebinds it to the current
	 * bitmap.
	 */
	protected Canvas canvas;
	/**
	 * Thread started by the latest onLayout; clear interrupts it.
	 */
	private Thread paintThread;
	/**
	 * Scaled content size from layoutHotspots; it starts at 10 and is forced back to 10 whenever
	 * the computed value is not positive.
	 */
	private int scaledWidth = 10, scaledHeight = 10;
	/**
	 * PaintTask sets this on the canvas before painting; it clears no flags and adds anti-aliasing
	 * and bitmap filtering to every draw.
	 */
	PaintFlagsDrawFilter drawFilter;

	public LiveWidget(Context context, String folderName, int widgetId) {
		super(context, folderName, widgetId);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * Shrinks the picture by giving the padding views pd1 and pd2 sizes derived from the scale
	 * percentage and placed by align. Scale is first clamped into 5..100 and written back to the
	 * field, so after clamping only 100 takes the zero-padding branch.
	 */
	private void applyScalePadding(RemoteViews views) {
		int w, h;
		if (scale < 5)
			scale = 5;
		if (scale > 100)
			scale = 100;
		if (scale <= 0 || scale >= 100) {
			views.setInt(R.id.pd1, "setWidth", 0);
			views.setInt(R.id.pd1, "setHeight", 0);
			views.setInt(R.id.pd2, "setWidth", 0);
			views.setInt(R.id.pd2, "setHeight", 0);
			return;
		}
		// Padding per side, e.g. scale 80 and boundWidth 300 gives round(0.2 / 2 * 300) = 30; the
		// padded sides get 2 * w.
		w = Math.round((100 - scale) / (float) 100 / 2 * getBoundWidth());
		h = Math.round((100 - scale) / (float) 100 / 2 * getBoundHeight());
		// Each align case puts the full 2 * w or 2 * h on one side and nothing on the other, or
		// splits it. The default splits both axes evenly, centring the picture. Align values 1, 5
		// and 6 go with the top layout and 2, 7 and 8 with the bottom one, as in onResize and
		// pushBitmap.
		switch (align) {
		case 1:
			views.setInt(R.id.pd1, "setWidth", w);
			views.setInt(R.id.pd1, "setHeight", 0);
			views.setInt(R.id.pd2, "setWidth", w);
			views.setInt(R.id.pd2, "setHeight", 2 * h);
			break;
		case 2:
			views.setInt(R.id.pd1, "setWidth", w);
			views.setInt(R.id.pd1, "setHeight", 2 * h);
			views.setInt(R.id.pd2, "setWidth", w);
			views.setInt(R.id.pd2, "setHeight", 0);
			break;
		case 3:
			views.setInt(R.id.pd1, "setWidth", 0);
			views.setInt(R.id.pd1, "setHeight", h);
			views.setInt(R.id.pd2, "setWidth", 2 * w);
			views.setInt(R.id.pd2, "setHeight", h);
			break;
		case 4:
			views.setInt(R.id.pd1, "setWidth", 2 * w);
			views.setInt(R.id.pd1, "setHeight", h);
			views.setInt(R.id.pd2, "setWidth", 0);
			views.setInt(R.id.pd2, "setHeight", h);
			break;
		case 5:
			views.setInt(R.id.pd1, "setWidth", 0);
			views.setInt(R.id.pd1, "setHeight", 0);
			views.setInt(R.id.pd2, "setWidth", 2 * w);
			views.setInt(R.id.pd2, "setHeight", 2 * h);
			break;
		case 6:
			views.setInt(R.id.pd1, "setWidth", 2 * w);
			views.setInt(R.id.pd1, "setHeight", 0);
			views.setInt(R.id.pd2, "setWidth", 0);
			views.setInt(R.id.pd2, "setHeight", 2 * h);
			break;
		case 7:
			views.setInt(R.id.pd1, "setWidth", 0);
			views.setInt(R.id.pd1, "setHeight", 2 * h);
			views.setInt(R.id.pd2, "setWidth", 2 * w);
			views.setInt(R.id.pd2, "setHeight", 0);
			break;
		case 8:
			views.setInt(R.id.pd1, "setWidth", 2 * w);
			views.setInt(R.id.pd1, "setHeight", 2 * h);
			views.setInt(R.id.pd2, "setWidth", 0);
			views.setInt(R.id.pd2, "setHeight", 0);
			break;
		default:
			views.setInt(R.id.pd1, "setWidth", w);
			views.setInt(R.id.pd1, "setHeight", h);
			views.setInt(R.id.pd2, "setWidth", w);
			views.setInt(R.id.pd2, "setHeight", h);
			break;
		}
	}

	/**
	 * The data URI ends in the widget id, so each widget gets its own PendingIntent, because
	 * extras do not count in intent matching. Request code 0 with FLAG_UPDATE_CURRENT refreshes
	 * the extras of that one intent.
	 */
	private void bindBackgroundClick(RemoteViews views, int bgid) {
		Intent intent = new Intent(getContext(), XWidgetClickReceiver.class);
		intent.setData(Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(getWidgetId())));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetId());
		intent.putExtra("bgClick", true);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(bgid, pendingIntent);
	}

	/**
	 * index counts from 1 into getHotspots(), and slots past the end of the list are zero-sized
	 * and hidden. For an existing hotspot, subId is sized to the margin plus the scaled hotspot
	 * position, and subTextId is sized to the scaled hotspot size and carries the click intent.
	 */
	private void bindHotspot(RemoteViews views, int index, int subId, int subTextId, float scale, int marginX, int marginY) {
		if (views == null)
			return;
		if (index > getHotspots().size()) {
			views.setInt(subId, "setWidth", 0);
			views.setInt(subId, "setHeight", 0);
			views.setInt(subTextId, "setWidth", 0);
			views.setInt(subTextId, "setHeight", 0);
			views.setViewVisibility(subId, View.GONE);
			views.setViewVisibility(subTextId, View.GONE);
			return;
		}
		Hotspot hs = (Hotspot) getHotspots().get(index - 1);
		if (hs == null) {
			views.setInt(subId, "setWidth", 0);
			views.setInt(subId, "setHeight", 0);
			views.setInt(subTextId, "setWidth", 0);
			views.setInt(subTextId, "setHeight", 0);
		} else {
			Intent intent = new Intent(getContext(), XWidgetClickReceiver.class);
			intent.setData(Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(getWidgetId())));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetId());
			intent.putExtra("bgClick", false);
			intent.putExtra("index", index);
			intent.putExtra("onClick", hs.getOnClick());
			intent.putExtra("core", hs.getCore());
			// Using index as the request code keeps hotspot intents apart from one another and
			// from the background intent, which uses 0, even though all of them share the same
			// widget URI.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(subTextId, pendingIntent);
			views.setInt(subId, "setWidth", marginX + Math.round(hs.getItemX() * scale));
			views.setInt(subId, "setHeight", marginY + Math.round(hs.getItemY() * scale));
			views.setInt(subTextId, "setWidth", Math.round(hs.getWidth() * scale));
			views.setInt(subTextId, "setHeight", Math.round(hs.getHeight() * scale));
			// Hotspots are shown only once inited; otherwise they stay sized but GONE.
			if (isHotspotsInited()) {
				views.setViewVisibility(subId, View.VISIBLE);
				views.setViewVisibility(subTextId, View.VISIBLE);
				return;
			}
		}
		views.setViewVisibility(subId, View.GONE);
		views.setViewVisibility(subTextId, View.GONE);
	}

	/**
	 * count is the larger of the two ratios, so the scaled image fits the bound size. E.g. 400x200
	 * content in 200x200 bounds gives count 2, 200x100 and scale 0.5.
	 */
	private void layoutHotspots(RemoteViews views) {
		// The local scale is the content-to-bound factor, while this.scale is the percentage field
		// that applyScalePadding also uses.
		int marginX = 0, marginY = 0;
		float scale, count = 1;
		if (getWidth() / (float) getBoundWidth() > getHeight() / (float) getBoundHeight()) {
			count = getWidth() / (float) getBoundWidth();
		} else {
			count = getHeight() / (float) getBoundHeight();
		}
		scaledWidth = Math.round(getWidth() / count);
		scaledHeight = Math.round(getHeight() / count);
		// In the 400x200 example this is 200 / 400 = 0.5, which maps content coordinates to bound
		// coordinates.
		scale = scaledWidth / (float) getWidth();
		if (scaledWidth <= 0)
			scaledWidth = 10;
		if (scaledHeight <= 0)
			scaledHeight = 10;
		// Margins follow align: top layouts keep marginY at 0, bottom layouts push content down by
		// the whole leftover height, and the rest centre both axes. E.g. bound 200x200 with scaled
		// 200x100 and default align gives marginX 0 and marginY 50.
		switch (align) {
		case 1:
		case 5:
		case 6:
			marginX = Math.round((getBoundWidth() - scaledWidth) / 2);
			break;
		case 2:
		case 7:
		case 8:
			marginX = Math.round((getBoundWidth() - scaledWidth) / 2);
			marginY = Math.round(getBoundHeight() - scaledHeight);
			break;
		default:
			marginX = Math.round((getBoundWidth() - scaledWidth) / 2);
			marginY = Math.round((getBoundHeight() - scaledHeight) / 2);
			break;
		}
		// The scale percentage shrinks margins and hotspot sizes to match the padding; e.g. scale
		// 80 turns marginY 50 into 40 and factor 0.5 into 0.4.
		if (this.scale > 0 && this.scale < 100) {
			float f = this.scale / (float) 100;
			marginX = Math.round(marginX * f);
			marginY = Math.round(marginY * f);
			scale = scale * f;
		}

		// The layouts have fifteen fixed slots, so hotspots past the fifteenth are never bound.
		bindHotspot(views, 1, R.id.hs1, R.id.hst1, scale, marginX, marginY);
		bindHotspot(views, 2, R.id.hs2, R.id.hst2, scale, marginX, marginY);
		bindHotspot(views, 3, R.id.hs3, R.id.hst3, scale, marginX, marginY);
		bindHotspot(views, 4, R.id.hs4, R.id.hst4, scale, marginX, marginY);
		bindHotspot(views, 5, R.id.hs5, R.id.hst5, scale, marginX, marginY);
		bindHotspot(views, 6, R.id.hs6, R.id.hst6, scale, marginX, marginY);
		bindHotspot(views, 7, R.id.hs7, R.id.hst7, scale, marginX, marginY);
		bindHotspot(views, 8, R.id.hs8, R.id.hst8, scale, marginX, marginY);
		bindHotspot(views, 9, R.id.hs9, R.id.hst9, scale, marginX, marginY);
		bindHotspot(views, 10, R.id.hs10, R.id.hst10, scale, marginX, marginY);
		bindHotspot(views, 11, R.id.hs11, R.id.hst11, scale, marginX, marginY);
		bindHotspot(views, 12, R.id.hs12, R.id.hst12, scale, marginX, marginY);
		bindHotspot(views, 13, R.id.hs13, R.id.hst13, scale, marginX, marginY);
		bindHotspot(views, 14, R.id.hs14, R.id.hst14, scale, marginX, marginY);
		bindHotspot(views, 15, R.id.hs15, R.id.hst15, scale, marginX, marginY);
	}

	@Override
	public void layout() {
		super.layout();
	}

	/**
	 * Rebuilds the whole RemoteViews for the new bound size, because updateAppWidget replaces the
	 * widget's views and anything not set here would be lost.
	 */
	@Override
	public void onResize(int newWidth, int newHeight) {
		// Non-positive sizes leave the widget unchanged.
		if (newWidth <= 0 || newHeight <= 0)
			return;
		setBoundWidth(newWidth);
		setBoundHeight(newHeight);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext().getApplicationContext());
		RemoteViews views;
		// Layout is chosen by align with the same mapping as in pushBitmap.
		if (align == 1 || align == 5 || align == 6) {
			views = new RemoteViews(getContext().getPackageName(), R.layout.xwidgetmain_top);
		} else if (align == 2 || align == 7 || align == 8) {
			views = new RemoteViews(getContext().getPackageName(), R.layout.xwidgetmain_bottom);
		} else {
			views = new RemoteViews(getContext().getPackageName(), R.layout.xwidgetmain);
		}
		// These views replace the widget's, so they carry the current picture.
		if (bitmap != null && !bitmap.isRecycled())
			views.setImageViewBitmap(R.id.img, bitmap);
		// layoutHotspots reads the scale field before applyScalePadding clamps it into 5..100.
		bindBackgroundClick(views, R.id.bglayout);
		layoutHotspots(views);
		applyScalePadding(views);
		appWidgetManager.updateAppWidget(getWidgetId(), views);
	}

	/**
	 * The main thread calls this through PaintDoneCallback with event 1, or through
	 * PaintErrorCallback with event 0 and the error. On success the bitmap goes to the editor when
	 * inEditor, and then to the home screen. When the widget is disabled, the bitmap is afterwards
	 * recycled and both bitmap and canvas are dropped, so the next paint allocates new ones.
	 */
	@Override
	public void onRenderFinished(int event, Exception error) {
		if (event == 1) {
			// A missing or recycled bitmap on success ends the method here, before the disabled
			// cleanup and the superclass call.
			if (bitmap == null || bitmap.isRecycled())
				return;
			if (inEditor)
				notifyBitmap(bitmap);
			pushBitmap(bitmap);
		}
		if (!enabled) {
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
			bitmap = null;
			if (canvas != null) {
				canvas = null;
			}
		}
		super.onRenderFinished(event, error);
	}

	/**
	 * Builds fresh RemoteViews around btp and sends them to the home screen; a widget id at or
	 * below 0 makes it return before notifyBitmap or any update.
	 */
	protected void pushBitmap(Bitmap btp) {
		if (btp == null) {
			Log.e(this.toString(), "bitmap is null");
			return;
		}
		if (getWidgetId() <= 0)
			return;
		notifyBitmap(btp);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getContext().getApplicationContext());
		RemoteViews views;
		if (align == 1 || align == 5 || align == 6) {
			views = new RemoteViews(this.getContext().getPackageName(), R.layout.xwidgetmain_top);
		} else if (align == 2 || align == 7 || align == 8) {
			views = new RemoteViews(this.getContext().getPackageName(), R.layout.xwidgetmain_bottom);
		} else {
			views = new RemoteViews(this.getContext().getPackageName(), R.layout.xwidgetmain);
		}
		// Below API 14, bitmaps over 129000 pixels are shrunk by XWLib.adjustBitmapSize first;
		// e.g. 400x400 = 160000 pixels is adjusted, while 300x400 = 120000 is not.
		if (Build.VERSION.SDK_INT < 14 && btp.getWidth() * btp.getHeight() > 129000) {
			Log.i(this.toString(), "updateAppWidget->adjustBitmapSize  SDK=" + Build.VERSION.SDK_INT);
			btp = XWLib.adjustBitmapSize(btp);
		}
		views.setViewVisibility(R.id.img, View.VISIBLE);
		// A failure setting the image is only logged, so the click, hotspot and padding bindings
		// are still sent.
		try {
			views.setImageViewBitmap(R.id.img, btp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bindBackgroundClick(views, R.id.bglayout);
		layoutHotspots(views);
		applyScalePadding(views);
		appWidgetManager.updateAppWidget(getWidgetId(), views);
		Log.i(this.toString(), this.getTag() + "  (" + getWidgetId() + ") updateXWidgetById!!! -- " + getFolderName());
	}

	/**
	 * Starts a new PaintTask thread on each call, and does nothing without a folder name. The
	 * result arrives later through the main handler.
	 */
	@Override
	public void onLayout(Rect sizes) {
		if (getFolderName() == null)
			return;
		paintThread = new Thread(new PaintTask(this));
		paintThread.start();
	}

	/**
	 * Allocates an ARGB_8888 bitmap of the widget size. Below API 14 each side is capped at 1.5
	 * times XWLib.screenWidth, e.g. 720 when screenWidth is 480.
	 */
	@Override
	protected void allocateBitmap() {
		int height = getHeight(), width = getWidth();
		if (Build.VERSION.SDK_INT < 14) {
			if (height > XWLib.screenWidth * 1.5)
				height = (int) (XWLib.screenWidth * 1.5);
			if (width > XWLib.screenWidth * 1.5)
				width = (int) (XWLib.screenWidth * 1.5);
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Interrupts the paint thread, runs the superclass clear, then drops the bitmap and canvas
	 * references without recycling them.
	 */
	@Override
	public void clear() {
		if (paintThread != null) {
			try {
				paintThread.interrupt();
				paintThread = null;
			} catch (Exception e) {
			}
		}
		super.clear();
		bitmap = null;
		canvas = null;
		paintThread = null;
	}

	/**
	 * Shows Default.png from the widget, or the built-in loading drawable when it is absent. It
	 * always uses the centred layout, zeroes both padding views and binds no hotspots.
	 */
	public void showPlaceholder() {
		if (getWidgetId() <= 0)
			return;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext().getApplicationContext());
		RemoteViews views = new RemoteViews(getContext().getPackageName(), R.layout.xwidgetmain);
		try {
			Bitmap img = loadImage("Default.png");
			if (img != null) {
				if (Build.VERSION.SDK_INT < 14 && img.getWidth() * img.getHeight() > 129999)
					img = XWLib.adjustBitmapSize(img);
				views.setImageViewBitmap(R.id.img, img);
			} else
				views.setImageViewResource(R.id.img, R.drawable.xwidget_loading);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bindBackgroundClick(views, R.id.bglayout);
		views.setInt(R.id.pd1, "setWidth", 0);
		views.setInt(R.id.pd1, "setHeight", 0);
		views.setInt(R.id.pd2, "setWidth", 0);
		views.setInt(R.id.pd2, "setHeight", 0);
		appWidgetManager.updateAppWidget(getWidgetId(), views);
	}

	/**
	 * Re-sends the last rendered bitmap, if it is still usable, so the widget shows it without
	 * repainting; errors are only logged.
	 */
	@Override
	public void onStart() {
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				pushBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}
}
