/*
 * Renders an editor preview of a widget on a SurfaceView, drawing on its own render thread instead
 * of the UI thread. requestRedraw adds to pendingUpdates and wakes the thread, which waits while
 * the count is zero and otherwise draws one frame through draw. Each frame paints a cached
 * checkerboard with rulers, the preview bitmap, a widget resize handle, selection handles and a
 * glowing drop-target outline. All of these are mapped from widget coordinates to the screen by
 * the static scale and translation, and the hit tests undo that mapping. A long press runs on a
 * Timer and opens a context menu whose items are forwarded to the shared ObjectEditor.
 */
package com.veldavel.xwidget_pro.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.view.Hotspot;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XwidgetView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	static Handler uiHandler = new Handler();
	/**
	 * Static, so it is shared by every instance; while true, each requestRedraw refits the editor
	 * target first.
	 */
	private static boolean autoScale = false;
	/**
	 * Edge length of a handle in pixels; it is also the margin reserved around the widget in the
	 * cached background bitmap.
	 */
	private static final int handleSize = StyleUtils.dpToPx(28);
	/**
	 * When true, drawPreview rebuilds the checkerboard and ruler cache; setBitmap and
	 * setPreviewBgColor set it.
	 */
	boolean cacheDirty = true;
	Rect handleBottomLeft = new Rect();
	Rect handleTopLeft = new Rect();
	Rect handleBottomRight = new Rect();
	Rect handleTopRight = new Rect();
	/**
	 * selectAt stores MODE_NOTHING or MODE_MOVE_BLOCK here; the drawing code gives states 1, 2 and
	 * 4 their own colors.
	 */
	int hitState;
	private float viewHeight;
	private float viewWidth;
	private XWidgetEditorActivity activity;

	private Bitmap cacheBitmap;

	Canvas cacheCanvas;
	int[] selectedOrigin = null;
	private Bitmap previewBitmap;
	/**
	 * Shared scratch rect: drawPreviewContent sets it to the widget size, then drawSelectionLabel
	 * overwrites it with the selection's size, which drawSelectionHandles uses to place the right
	 * and bottom handles.
	 */
	private Rect bitmapRect=new Rect();

	Thread renderThread = null;
	private SurfaceHolder surfaceHolder;
	/**
	 * Written by the surface callbacks and read by the render loop on another thread, hence
	 * volatile.
	 */
	private volatile boolean running;

	/**
	 * Static zoom factor shared by every instance; the screen point is the widget point times
	 * scale plus translation.
	 */
	static float scale = 1f;

	static PointF translation = new PointF();
	private RectF previewRect = new RectF();

	ObjectEditor editor = ObjectEditor.getInstance();
	
	private View.OnLongClickListener longClickListener;
	
	private Vibrator vibrator;

	private Exception error;

	int mode = 0;
	private int previewBgColor = Color.argb(30,   0, 0, 0);
	private int gridSize = 10;
	boolean longPressing = false;

	/**
	 * Starts at 1 so the first pass of the render loop draws a frame without waiting for a
	 * request.
	 */
	private int pendingUpdates = 1;

	private String positionLabel;

	private List debugMessages = new ArrayList<>();

	PointF touchDown = new PointF();
	PointF longPressPoint = new PointF();

	Point cursorPoint = new Point();

	float scaleFactor = 1.0F;

	Paint paint = new Paint();
	private TimerTask redrawTask;
	private Timer timer;

	AbstractWidget widget;

	/**
	 * Element the selection could be moved into; it is set by showContextMenu and cleared on load,
	 * in clearSelection and after the copy or move-into actions.
	 */
	WidgetElement dropTarget;
	/** last touch event time for long press handling */
	long lastTouchTime = System.currentTimeMillis();
	int grabbedCorner = 0;

	/**
	 * The context must be an XWidgetEditorActivity or the cast throws; registering the holder
	 * callback is what starts the render thread once the surface exists.
	 */
	public XwidgetView(Context ctx, AttributeSet a){
		super(ctx,a);

		activity=(XWidgetEditorActivity)ctx;
		setOnTouchListener(new TouchHandler(this));
		
		getHolder().addCallback(this);
		vibrator= (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void cancelLongPress() {
		longPressing = false;
		lastTouchTime = System.currentTimeMillis();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	
	RectF highlightRect = new RectF();

	/**
	 * Last hit-test point in widget coordinates; draw marks it with a red dot every frame.
	 */
	private PointF hitPoint = new PointF();


	/**
	 * Draw selection frame with corner handles and guide lines
	 * @param canvas
	 */
	
	private void drawSelectionHandles(Canvas canvas, RectF rect) {

		// The frame uses whatever paint state the caller set; drawSelectionLabel leaves it as a
		// translucent blue 2px stroke.
		if (rect == null)return;
		canvas.drawRect(rect, paint);

		// Dividing by scale keeps handles a constant size on screen: with a 56 px handle at scale
		// 2, size is 28 widget units, which the canvas draws as 56 px.
		int size = (int) (handleSize/ scale);

		handleTopLeft.left = (int) (rect.left - size);
		handleTopLeft.top = (int) (rect.top - size);
		handleTopLeft.right = handleTopLeft.left + size;
		handleTopLeft.bottom = handleTopLeft.top + size;

		handleBottomLeft.left = (int) rect.left - size;
		// The bottom and right handles are offset by bitmapRect's width and height from rect's
		// left and top, not by rect's own right and bottom edges.
		handleBottomLeft.top = bitmapRect.height() + (int) rect.top;
		handleBottomLeft.right = handleBottomLeft.left + size;
		handleBottomLeft.bottom = handleBottomLeft.top + size;

		handleTopRight.left = bitmapRect.width() + (int) rect.left;
		handleTopRight.top = (int) rect.top - size;
		handleTopRight.right = handleTopRight.left + size;
		handleTopRight.bottom = handleTopRight.top + size;

		handleBottomRight.left = bitmapRect.width() + (int) rect.left;
		handleBottomRight.top = bitmapRect.height() + (int) rect.top;
		handleBottomRight.right = handleBottomRight.left + size;
		handleBottomRight.bottom = handleBottomRight.top + size;


		paint.setColor(Color.argb(245, 34, 128, 255));
		if (mode == 0 || mode == 2) {
			if (hitState == 1) {
				paint.setColor(Color.argb(245, 195, 205, 52));
			} else if (hitState == 2) {
				paint.setColor(Color.argb(245, 195, 105, 52));
			}
		}
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2f);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(handleBottomLeft, paint);
		canvas.drawRect(handleTopLeft, paint);
		canvas.drawRect(handleBottomRight, paint);
		canvas.drawRect(handleTopRight, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLUE);
		canvas.drawRect(handleBottomLeft, paint);
		canvas.drawRect(handleTopLeft, paint);
		canvas.drawRect(handleBottomRight, paint);
		canvas.drawRect(handleTopRight, paint);
		
		// Matches the save in drawSelectionLabel, so the guide lines are still drawn under draw's
		// scale and translation.
		canvas.restore();
		paint.reset();
		paint.setColor(Color.GREEN);
		
		// -translation/scale is the view's left or top edge in widget coordinates, so each guide
		// runs from the screen edge to the bottom-right handle.
		canvas.drawLine(-translation.x/scale, (int) rect.top, handleBottomRight.left, (int) rect.top, paint);
		canvas.drawLine( (int) rect.left, -translation.y/scale, (int) rect.left, handleBottomRight.top, paint);
		canvas.drawLine(-translation.x/scale, handleBottomRight.top, handleBottomRight.left, handleBottomRight.top, paint);
		canvas.drawLine(handleBottomRight.left, -translation.y/scale, handleBottomRight.left, handleBottomRight.top, paint);
	}

	boolean menuPending = false;

	/**
	 * Show widget element context menu
	 * @param selectedItem
	 */
	private void showContextMenu(WidgetElement selectedItem) {
		menuPending = true;
		// A long press on nothing, or on the selection's getParentElement, clears dropTarget. That
		// hides "move into" in onCreateContextMenu.
		if (selectedItem == null || editor.getSelectedItem().getParentElement() == selectedItem) {
			// This branch dereferences the selected item, which is safe only because
			// handleLongPress calls this just when the editor has one.
			this.dropTarget = null;
		} else {
			this.dropTarget = selectedItem;
			requestRedraw(1);
		}
		// openContextMenu leads to onCreateContextMenu, which reads the dropTarget chosen above.
		activity.openContextMenu(this);
	}

	private void drawWidgetOutline(Canvas canvas) {

		// Clamping to 1 means the handle is never smaller than handleSize on screen: at scale 0.5
		// it is 2*handleSize units, and at scale 2 it is handleSize units, which is 2*handleSize
		// pixels.
		float scale = this.scale;
		if (scale>=1) {
			scale=1;
		}
		highlightRect.set(widget.getWidth(), widget.getHeight(), widget.getWidth()+handleSize/scale, widget.getHeight()+handleSize/scale);
		// The colors are the reverse of the selection handles: blue marks hit state 4 and
		// yellow-green is the default.
		if ((mode==0 || mode==2) && hitState==4) {
			paint.setColor(Color.argb(245, 34, 128, 255));
		} else {
			paint.setColor(Color.argb(245, 195, 205, 52));
		}
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(highlightRect, paint);
		canvas.drawLine(widget.getWidth(), 0, widget.getWidth(), widget.getHeight(), paint);
		canvas.drawLine(0, widget.getHeight(), widget.getWidth(), widget.getHeight(), paint);
	}

	private static final int MODE_NOTHING=0;
	private static final int MODE_MOVE_BLOCK=2;
	/**
	 * Outer blur of radius 4 that gives the drop-target outline its glow.
	 */
	BlurMaskFilter glowFilter = new BlurMaskFilter(4, BlurMaskFilter.Blur.OUTER);
	/**
	 * Handle long press callback
	 */
	final void handleLongPress() {
		// With a selection, the element under the long-press point becomes the menu's drop target
		// (null clears it); otherwise the press goes to the listener stored by
		// setOnLongClickListener.
		vibrator.vibrate(50);

		if (editor.hasSelectedItem()) {
			showContextMenu(findItemAt(longPressPoint.x, longPressPoint.y));
		} else if (longClickListener != null) {
			longClickListener.onLongClick(this );
		}
	}
	
	/**
	 * Start tracking on long press
	 */
	
	private void beginLongPress() {
		 lastTouchTime = System.currentTimeMillis();
		 longPressing = true;
	}
	
	
	/**
	 * Update timestamp
	 */
	final void refreshLongPress() {
		 // Refreshes only while a press is being tracked, so calls after cancelLongPress leave
		 // lastTouchTime alone.
		 if (longPressing) lastTouchTime = System.currentTimeMillis();
	}
	
	
	/**
	 * Schedule long press processing
	 */
	final void scheduleLongPress() {
			beginLongPress();
			// Only one timer exists at a time; an earlier one is cancelled before the new task
			// starts.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			redrawTask=new IdleTimerTask(this);
			// IdleTimerTask runs at once and then every 100 ms on the timer thread until
			// cancelLongPress.
			timer.schedule( redrawTask, 0, 100);
		}

	
	/**
	 * Update label with current widget size
	 */
	final void updatePositionLabel(){
		if (widget == null) return;
		positionLabel = "("+widget.getWidth()+","+widget.getHeight()+")";
	}

	
	/** 
	 * Find item in widget which has been tapped
	 * @param x
	 * @param y
	 * @return
	 */
	public WidgetElement findItemAt(float x, float y) {
		// Reverses draw's mapping: widget = (screen - translation) / scale, so screen x 300 with
		// translation 100 and scale 2 gives 100; the int cast truncates.
		x -= translation.x;
		y -= translation.y;
		x /= scale;
		y /= scale;
		hitPoint.set(x, y);
		return widget.findElementAt((int)x, (int)y);
		 
	}

	/**
	 * Load current widget
	 */
	public void loadWidget(){
		widget = EditorManager.getInstance().getXWidget();
		dropTarget=null;
		setVisibility(View.VISIBLE);
		if (widget != null) {
			// set default image
			Bitmap bitmap = BitmapFactory.decodeFile(widget.getWidgetDir()+"/Default.png");
			// decodeFile gives null for a missing or unreadable file, and setBitmap then keeps the
			// previous preview.
			setBitmap(bitmap);
			widget.invalidate();	
		}
		requestRedraw(1);
	}
	
	/**
	 * Request redraw of the preview
	 */
	public void requestRedraw(int times) {
		// In auto-scale mode every redraw request refits the view to the target.
		if (autoScale && editor.hasTarget()) {
			fitItemToView(editor.getTarget(), -1);
		}
		// The render loop only tests for nonzero and then resets to 0, so several requests made
		// before a frame merge into one.
		pendingUpdates += times;
		try {
			// notify needs this object's monitor; it wakes the render thread blocked in wait
			// inside run.
			synchronized (this){
				notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Set canvas viewport bounds, will redraw next frame after this
	 * call
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setViewport(int left, int top, int right, int bottom){

		// A negative right or bottom means the view's current size.
		if (right < 0) right = getWidth();
		if (bottom < 0) bottom = getHeight();

		viewportRect.set(left, top, right, bottom);

		requestRedraw(1);
	}



	public void drawPreview(Canvas canvas) {

		// The cache is the widget size plus three handles each way: a 200x100 widget with 56 px
		// handles gives x2 = 312 and a 368x268 bitmap.
		final int x2 = (int) (widget.getWidth()+handleSize*2);
		final int y2 = (int) (widget.getHeight()+handleSize*2);

		if (cacheDirty || cacheBitmap == null) {
			// A new bitmap is allocated on each rebuild, because the widget size may have changed.
			cacheBitmap = Bitmap.createBitmap(x2+handleSize, y2+handleSize, Bitmap.Config.ARGB_8888);

			cacheBitmap.eraseColor(Color.TRANSPARENT);

			cacheDirty=false;

			if (cacheCanvas == null) {
				cacheCanvas = new Canvas(cacheBitmap);
			} else {
				cacheCanvas.setBitmap(cacheBitmap);
			}
			
			cacheCanvas.save();
			cacheCanvas.translate(handleSize*2, handleSize*2);

			// draw rulers
			drawRulers(cacheCanvas);

			// draw shadow

			int bgWidth = (x2 - (handleSize << 1));
			// bgWidth and bgHeight come back to the widget's own width and height.
			int bgHeight = (y2 - (handleSize << 1));

			paint.reset();
			paint.setARGB(200, 0, 0, 0);
			paint.setMaskFilter(new BlurMaskFilter(5f, BlurMaskFilter.Blur.OUTER));
			cacheCanvas.drawRect(0, 0, bgWidth, bgHeight, paint);

			paint.reset();
			int gridFg=0xffffffff;
			int gridBg=0xff888888;

			for (int x = 0; x < bgWidth; x+=gridSize) {
				for (int y = 0; y < bgHeight; y+=gridSize) {
					// A cell is white when x + y is a multiple of 2*gridSize: with gridSize 10,
					// cell (10,0) sums to 10 and is grey, while (10,10) sums to 20 and is white;
					// Math.min clips the last row and column.
					int color = ((x +y)%(gridSize*2)==0?gridFg:gridBg);
					paint.setColor(color);
					cacheCanvas.drawRect(x, y, Math.min(gridSize,bgWidth-x)+x,
							Math.min(gridSize, bgHeight-y)+y, paint);
				}
			}
			paint.reset();


			// fill background
			paint.setColor(previewBgColor);
			// The translucent background color is baked in over the checkerboard, which is why
			// changing it marks the cache dirty.
			cacheCanvas.drawRect(0, 0, bgWidth, bgHeight, paint);

			cacheCanvas.restore();
		}
		canvas.save();
		canvas.drawBitmap(cacheBitmap, -2*handleSize, -2*handleSize , null);
		canvas.restore();

	}
	public void handleMenuItem(MenuItem mi) {
		// Copy and move-into break to clear dropTarget afterwards; the other actions return and
		// leave it set.
		switch (mi.getItemId()) {
			case R.id.menu_add_object:
				activity.setEditorItem(editor.getSelectedItem(), false);
				return;

			case R.id.menu_delete:
				editor.deleteSelected();
				return;

			case R.id.menu_copy:
				editor.duplicateSelected((WidgetElement) null);
				break;

			case R.id.menu_move_bottom:
				editor.moveToBack();
				return;

			case R.id.menu_move_down:
				editor.moveBackward();
				return;

			case R.id.menu_move_top:
				editor.moveToFront();
				return;

			case R.id.menu_move_up:
				editor.moveForward();
				return;

			case R.id.menu_move_into_parent:
				editor.moveSelectedTo(dropTarget);
				break;

			default:
				return;
		}
		dropTarget = null;
	}
	/**
	 * Fit given item to view using specified scale
	 * @param item
	 * @param scale
	 */
	public synchronized void fitItemToView(ListController item, float scale) {

		final float scalePercent=0.9f;
		// Usable area is 90% of the viewport less two handles on each axis.
		float w = viewportRect.width()*scalePercent-handleSize*2;
		float h = viewportRect.height()*scalePercent-handleSize*2;
		float aspectX = w/h;

		// The size comes from the editor's target even though the position comes from item.
		float cw = editor.getTarget().getItemWidth();
		float ch = editor.getTarget().getItemHeight();
		float aspectY = cw/ch;

		// A scale of zero or less asks for a fit on the limiting side: an 800x400 area (aspect 2)
		// and a 200x200 target (aspect 1) gives h/ch = 2.
		if (scale <= 0) {
			float scaleOld=this.scale;
			scale = (aspectX<aspectY)?w/cw:h/ch;
		}

		// Zoom is capped at 3 whether it was given or computed.
		if (scale>3) {
			scale=3;
		}
		this.scale = scale;

		int itemx=item.getItemX()+viewportRect.left;
		int itemy=item.getItemY()+viewportRect.top;

		if (item instanceof WidgetElement) {
			// find out absolute position of specified item in the widget
			int[] offset=((WidgetElement)item).getAbsoluteOffset();
			// A WidgetElement's own x and y may be relative to its parent, so its absolute offset
			// in the widget is used instead.
			itemx=offset[0]+viewportRect.left;
			itemy=offset[1]+viewportRect.top;
		}

		// calculate initial translation
		translation.x = ((viewportRect.width()-cw*this.scale)/2)- itemx*this.scale;
		// Centers the target: a viewport 1000 wide, cw 200, scale 2 and itemx 50 give (1000 - 400)
		// / 2 - 100 = 200.
		translation.y = ((viewportRect.height()-ch*this.scale)/2 )- itemy*this.scale;

	}

	public boolean selectAt(MotionEvent event) {
		XmlElement object = null;
		// With bounds shown, taps select hotspots; otherwise they select elements.
		if (widget.showBounds) {
			object = findBlockAt(event.getX(), event.getY());
		} else {
			object = findItemAt(event.getX(), event.getY());
		}
		hitState = (object == null) ? MODE_NOTHING: MODE_MOVE_BLOCK;
		// Tapping the current selection keeps it and enters move state rather than selecting it
		// again.
		if (editor.getSelected() == object) {
			hitState = MODE_MOVE_BLOCK;
		} else {
			editor.selectObject(object);
		}
		return editor.hasTarget();
	}

	public boolean hitTest(ListController object, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		x -= translation.x;
		y -= translation.y;
		x /= scale;
		y /= scale;
		// Uses the same inverse mapping as findItemAt, but leaves hitPoint unchanged.
		boolean hitObject = object.hitTest((int)x, (int)y);
		return hitObject;

	}
	public Hotspot findBlockAt(float x, float y) {
		x -= translation.x;
		y -= translation.y;
		x /= scale;
		y /= scale;
		// check if in a block
		hitPoint.set(x, y);
		return widget.findHotspot((int) x, (int) y);
	}

	/**
	 * Unload current widget
	 */
	public void unloadWidget(){
		widget = null;
		previewBitmap=null;
		// GONE makes the render loop skip frames, and draw also returns early once widget is null.
		setVisibility(View.GONE);
	}
	public void drawRulers(Canvas canvas) {
		paint.reset();

		paint.setARGB(255, 0, 0, 0);
		paint.setAntiAlias(true);

		paint.setTextSize(StyleUtils.dpToPx(10));
		int textSize = gridSize;
		int width =cacheBitmap.getWidth();
		int height =cacheBitmap.getHeight();
		canvas.drawLine(0, 0, width, 0, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ticks run every 10 units across the whole cache bitmap; each nonzero multiple of 50 gets
		// a doubled tick and a label: with gridSize 10 a tick spans -5..5, and at 50 it spans
		// -10..10.
		for (int x = 0; x < width; x+=10) {
			textSize = gridSize;
			if (x%50==0 && x>0) {
				textSize=textSize<<1;
				canvas.drawText(""+x, x, -(textSize>>1), paint);
			}
			canvas.drawLine(x, -textSize>>1, x, textSize>>1, paint);
		}
		textSize = gridSize;
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawLine(0, 0, 0, height,paint);
		for (int y = 0; y < height; y+=10) {
			textSize = gridSize;
			if (y%50==0 && y>0) {
				textSize=textSize<<1;
				canvas.drawText(""+y, -textSize>>1, y+paint.getTextSize()/2, paint);
			}
			canvas.drawLine(-textSize>>1, y, textSize>>1, y, paint);
		}
		textSize = gridSize;
		paint.setTypeface(Typeface.create("", Typeface.ITALIC | Typeface.BOLD ));
		// Labels the ruler origin.
		canvas.drawText("O", -textSize, paint.getTextSize()/2-(textSize>>1), paint);
	}

	public void clearSelection() {
		menuPending = false;
		dropTarget = null;
		requestRedraw(1);
	}

	public void drawStackTrace(Canvas canvas) {
		StackTraceElement[] trace = error.getStackTrace();
		Rect r=new Rect();
		String line=null;
		paint.reset();
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		paint.setColor(Color.WHITE);
		for (int i = 0; i < trace.length; i++){ 
			line = trace[i].toString();
			paint.getTextBounds(line, 0, line.length(), r);
			// Each trace line sits at its own text height times its index, so the first starts at
			// baseline 0 in widget coordinates.
			canvas.drawText(line, 0, r.height() * i, paint);
		}
		paint.reset();
	}
	private Rect viewportRect = new Rect();
	
	public void drawDebugLines(Canvas canvas) {

		Rect r=new Rect();
		paint.reset();
		canvas.save();

		for (int i = 0; i < debugMessages.size(); i++){
			String line = debugMessages.get(i).toString();
			paint.getTextBounds(line, 0, line.length(), r);
			// The translations add up, moving each message down by its measured height plus 2; the
			// restore undoes them all.
			canvas.translate(0, r.height()+2);
			paint.setColor(Color.BLUE);
			paint.setTextSize(24);
			canvas.drawText(line, 0, 0,  paint);
		}
		canvas.restore();
		paint.reset();
	}
	/**
	 * Runs on the render thread from run, not on the UI thread.
	 */
	@Override
	public void draw(Canvas canvas) {

		if (widget==null){
			return;
		}


		// Nothing is drawn until there is either a preview bitmap or an error to show.
		if (previewBitmap == null&&error==null) {
			return;
		}

		paint.reset();
		paint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

		paint.reset();
		
		// Debug text is drawn before the transform, so it stays fixed in screen pixels.
		drawDebugLines(canvas);
		canvas.save();

		canvas.scale(scale, scale, 0, 0);

		// This translate comes after scale, so dividing by scale turns it into exactly translation
		// pixels on screen.
		canvas.translate(translation.x/scale, translation.y/scale);
		if (previewBitmap != null){

			drawPreviewContent(canvas);
			drawSelectionLabel(canvas);
			drawItemOutline(canvas);

		}

		if (error != null){
			drawStackTrace(canvas);
		}
		paint.setColor(Color.RED);
		canvas.drawCircle(hitPoint.x, hitPoint.y, 5, paint);
		canvas.restore();

	}

	/**
	 * Draw content of preview bitmap, including widget frame
	 * @param canvas
	 */
	public void drawPreviewContent(Canvas canvas) {
		// bitmapRect is reset to the widget's size, so the preview is copied 1:1 from its top-left
		// corner.
		bitmapRect.right=0;
		bitmapRect.left=0;
		bitmapRect.right=widget.getWidth();
		bitmapRect.bottom=widget.getHeight();
		previewRect.set(bitmapRect);
		drawPreview(canvas);
		paint.reset();
		canvas.drawBitmap(previewBitmap, bitmapRect,previewRect,paint);
		drawWidgetOutline(canvas);
		paint.reset();

		paint.setTextSize(14);

		updatePositionLabel();

		// The size label sits just below the widget's bottom-right corner.
		canvas.drawText(positionLabel, bitmapRect.right, bitmapRect.bottom+7, paint);
	}

	public boolean isAutoScale() {
		return autoScale;
	}


	/**
	 * Draw selection handles and label text
	 * @param canvas
	 */
	public void drawSelectionLabel(Canvas canvas) {
		if (!editor.hasSelectedItem() && !editor.hasSelectedHotspot()) {
			return ;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLUE);
		paint.setAlpha(105);
		// The matching restore is inside drawSelectionHandles.
		canvas.save();
		String labelText = null;
		if (editor.hasSelectedItem()) {
			WidgetElement element = editor.getSelectedItem();
			labelText = element.left + "," +element.top;

			// The frame uses the element's absolute offset, while the label shows its own left and
			// top values.
			selectedOrigin = element.getAbsoluteOffset();
			previewRect.set(selectedOrigin[0], selectedOrigin[1], selectedOrigin[0] + element.getItemWidth(),
					selectedOrigin[1] + element.getItemHeight());
			
			bitmapRect.set(0, 0, element.getContentBitmap().getWidth(), element.getContentBitmap().getHeight());

		} else if (editor.hasSelectedHotspot()) {


			Hotspot frame = editor.getSelectedHotspot();
			labelText = frame.getItemX() + "," +frame.getItemY();
			previewRect.set(frame.getItemX(), frame.getItemY(), frame.getItemX() + frame.getItemWidth(),
					frame.getItemY() + frame.getItemHeight());
			bitmapRect.set(0, 0, frame.getItemWidth(), frame.getItemHeight());

		}

		if (editor.hasTarget() && editor.getSelected() != null) {
			// Growing by 1 px puts the frame just outside the content.
			previewRect.left -= 1;
			previewRect.top -= 1;
			previewRect.right += 1;
			previewRect.bottom += 1;

			drawSelectionHandles(canvas, previewRect);

			paint.reset();
			paint.setTextSize(14);
			paint.setTextAlign(Paint.Align.RIGHT);
			// Right-aligned, so the label ends at the frame's top-left corner.
			canvas.drawText(labelText, previewRect.left, previewRect.top,
					paint);
		}
	}

	/**
	 * Draw item outline rect
	 * @param canvas
	 */
	public void drawItemOutline(Canvas canvas) {
		if (dropTarget == null) {
			return;
		}
		selectedOrigin = dropTarget.getAbsoluteOffset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.YELLOW);
		// The glow filter stays on the paint until the next reset.
		paint.setMaskFilter(glowFilter);
		previewRect.set(selectedOrigin[0], selectedOrigin[1],
				selectedOrigin[0] + dropTarget.getItemWidth(),
				selectedOrigin[1] + dropTarget.getItemHeight());
		canvas.drawRect(previewRect, paint);

	}

	public int getPreviewBgColor() {
		return previewBgColor;
	}

	public float getScale() {
		return scale;
	}

	public float getTransX() {
		return translation.x;
	}

	public float getTransY() {
		return translation.y;
	}

	public AbstractWidget getWidget() {
		return widget;
	}


	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		MenuInflater inflater = new MenuInflater(getContext());
		if (editor.hasSelectedItem()) {
			inflater.inflate(R.menu.editor_xobject_menu, menu);
			// Both branches inflate the same menu; "move into" is shown only with a drop target,
			// and its title is formatted with that target's name.
			MenuItem into = menu.findItem(R.id.menu_move_into_parent);
			into.setVisible(dropTarget != null);
			if (into.isVisible()) {
				into.setTitle(getContext().getString(R.string.move_in, dropTarget.getName()));
			}
		} else {
			inflater.inflate(R.menu.editor_xobject_menu, menu);
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (hitState==MODE_MOVE_BLOCK) {

		} else if (hitState==MODE_NOTHING){
			// With nothing grabbed, the trackball deltas pan the view directly.
			translation.x+=x;
			translation.y+=y;
			requestRedraw(1);
		}
		return true;
	}

	@Override
	public void run() {
		Canvas canvas=null;
		while (running) {
			
			// A hidden view makes the loop go round again without waiting.
			if (getVisibility() != View.VISIBLE) {
				continue;
			}
			long now= System.currentTimeMillis();
			
			synchronized (this) {
				if (pendingUpdates == 0 || getVisibility()!=View.VISIBLE) {
					// just wait for next update
					try {
						// Waiting releases the monitor; requestRedraw's notify or the interrupt
						// from surfaceDestroyed wakes it, and the loop then checks running again.
						wait();
					} catch (InterruptedException e) {

					}
					continue;
				} else {
					Log.d("PreviewView","preview update.....");
					// The count is reset before drawing, so a request arriving during the frame
					// leaves it nonzero and another frame follows.
					pendingUpdates=0;
					try {
						// Exceptions from lockCanvas or draw are dropped, and the canvas is posted
						// only if it was locked.
						canvas=surfaceHolder.lockCanvas();
						draw(canvas);
					}
					catch (Exception e) {
					} finally {
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
							Log.d("PreviewView", "preview update complete");
						}
					}
				}
			}
			
			// Spins with yield until 80 ms have passed since the frame began, which holds the loop
			// to about 12 frames a second.
			int difference = (int) (System.currentTimeMillis()-now);
			while (difference <= 80) {
				difference =(int)(System.currentTimeMillis()-now);
				
				Thread.yield();
			}
			
		}
	}

	/**
	 * Toggle autoscale mode
	 * @param autoScale
	 */
	public void setAutoScale(boolean autoScale) {
		// On enable it fits with an automatic scale; on disable it centers the target at scale 1.
		if (autoScale == XwidgetView.autoScale) {
			return;
		}
		XwidgetView.autoScale = autoScale;
		if (editor.hasTarget()) {
			fitItemToView(editor.getTarget(), autoScale?-1:1f);
		}
		requestRedraw(1);
	}

	/**
	 * Set preview bitmap
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		// A null or recycled bitmap is ignored and the previous preview stays.
		if (bitmap == null || bitmap.isRecycled()){
			return;
		}
		previewBitmap = bitmap;
		bitmapRect.right=bitmap.getWidth();
		bitmapRect.bottom=bitmap.getHeight();
		updatePositionLabel();
		setError(null);
		// The cache is sized from the widget, so it is rebuilt for the new preview.
		cacheDirty=true;
		requestRedraw(1);
	}

	/**
	 * Set error to display
	 * @param e
	 */
	public void setError(Exception e){
		// No redraw is requested; the trace shows on the next frame.
		this.error =e;
	}

	@Override
	public void setOnLongClickListener(
			View.OnLongClickListener onLongClickListener) {
		// The listener is kept here and not given to View, so only handleLongPress calls it.
		this.longClickListener=onLongClickListener;
	}
	
	/**
	 * Set preview background color
	 * @param color
	 */
	public void setPreviewBgColor(int color) {
		previewBgColor =color;
		cacheDirty=true;
		requestRedraw(1);
	}
	
	public void setScale(float scale){
		// Sets the static scale without a redraw.
		XwidgetView.scale=scale;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		viewHeight=height;
		viewWidth=width;
		requestRedraw(1);
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder=holder;
		// running is set before the thread starts, so the loop does not exit at once; a thread
		// that already exists is not started again.
		running=true;
		if(renderThread==null){
			renderThread=new Thread(this);
			renderThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running=false;
		// The interrupt wakes a thread blocked in wait, and join ensures drawing has stopped
		// before the surface goes away.
		renderThread.interrupt();
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Clearing the field lets the next surfaceCreated start a new thread.
		renderThread=null;
	}

}
