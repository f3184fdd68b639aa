package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * STAND-IN for the SlidingMenu library (not served by any registry), written from its callers only
 * (app/XWMainActivity, XWConfigActivity, MenuOpenedRefresher, MenuAdapterRefreshListener). Attached
 * to an activity it takes the window's content; opened, it shows the menu layout on the left and the
 * content shifted right beside it (the behind offset stays visible), with the shadow drawable at the
 * content's edge; a tap on the content or a second toggle hides the menu again. Mode, touch mode and
 * scroll scale are accepted as set; only the left menu, opened by toggling, is provided.
 */
public class SlidingMenu extends ViewGroup {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_WINDOW = 0;

	private View content;
	private View menu;
	private boolean open;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private OnOpenListener openListener;

	public SlidingMenu(Activity activity) {
		super(activity);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** Moves the activity window's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		if (background != 0) {
			decorChild.setBackgroundResource(background);
		}
		if (content != null) {
			removeView(content);
		}
		content = decorChild;
		addView(content);
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		menu.setVisibility(open ? VISIBLE : GONE);
		// The menu is drawn first, under the content.
		addView(menu, 0);
	}

	public View getMenu() {
		return menu;
	}

	/**
	 * STAND-IN for the SlidingMenu library's open listener (not served by any registry), written from
	 * its callers only: onOpen() is called each time the menu opens.
	 */
	public interface OnOpenListener {
		void onOpen();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	/** Toggles the menu: shows it beside the content, or hides it. */
	public void toggle() {
		open = !open;
		if (menu != null) {
			menu.setVisibility(open ? VISIBLE : GONE);
		}
		requestLayout();
		invalidate();
		if (open && openListener != null) {
			openListener.onOpen();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
		if (menu != null && menu.getVisibility() != GONE) {
			menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset),
					MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int shift = open ? menuWidth() : 0;
		if (menu != null && menu.getVisibility() != GONE) {
			menu.layout(0, 0, menuWidth(), height);
		}
		if (content != null) {
			content.layout(shift, 0, shift + width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (open && shadow != null && content != null) {
			int edge = content.getLeft();
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the menu is open, a touch on the content closes it.
		return open && content != null && ev.getX() >= content.getLeft();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (open && content != null && ev.getX() >= content.getLeft()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				toggle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
