/*
 * Static style helpers: dp-to-pixel conversion, color math and parsing, alignment mapping and
 * margin parsing. They also cover reflective resource-id lookup for resolving strings, drawables
 * and arrays, and a per-thread stopwatch used as markTime then elapsedSinceMark. The dp constants
 * are computed when the class loads, so XWLib.getInstance must already return a live instance
 * before StyleUtils is first used.
 */
package com.veldavel.xwidget_pro.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout.Alignment;
import android.util.DisplayMetrics;

import com.veldavel.xwidget_pro.DrawableIds;
import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.drawing.Insets;

import java.lang.reflect.Field;

public class StyleUtils {

	public static int dp50 = StyleUtils.dpToPx(50);
	public static int dp20 = StyleUtils.dpToPx(20);
	public static int dp10 = StyleUtils.dpToPx(10);
	public static int dp5 = StyleUtils.dpToPx(5);
	public static int dp2 = StyleUtils.dpToPx(2);
	public static int dp1 = StyleUtils.dpToPx(1);

	public static int dpToPx(int dp) {
		XWLib x = XWLib.getInstance();
		DisplayMetrics displayMetrics = x.getResources().getDisplayMetrics();
		// Rounds half up: at density 1.5, 5dp becomes 7.5 + 0.5 = 8 pixels.
		int px = (int) (dp * displayMetrics.density + 0.5f);
		return px;
	}

	public static int withAlpha(int color, float alpha) {
		// Alpha runs from 0 to 1 and replaces the color's own: 0.5 gives Math.round(127.5) = 128.
		int alphaInt = Math.round(alpha * 255);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alphaInt, red, green, blue);
	}

	public static int invertColor(int color, boolean alpha) {
		if (!alpha) {
			// Color.rgb makes the result opaque whatever the input alpha.
			return Color.rgb(255 - Color.red(color), 255 - Color.green(color),
					255 - Color.blue(color));
		} else {
			// Inverting alpha as well turns an opaque color fully transparent.
			return Color.argb(255 - Color.alpha(color),
					255 - Color.red(color), 255 - Color.green(color),
					255 - Color.blue(color));
		}

	}

	public static int getResourceId(Class idClass, String fieldName) {
		try {
			// Reads a public static int field by name; a missing or inaccessible field yields 0,
			// which callers treat as not found.
			Field field = idClass.getField(fieldName);
			int id = field.getInt(null);
			return id;
		} catch (IllegalArgumentException | IllegalAccessException
				| NoSuchFieldException e) {
		}
		return 0;
	}

	public static int parseIntOrZero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	public static int parseColor(String s, int defaultColor) {
		if (s == null)
			return defaultColor;
		try {
			return Color.parseColor(s);
		} catch (Exception e) {
			try {
				// Padding fills missing components with 0: "255,0,0" becomes "255,0,0,0,0,0", so
				// alpha is 0 and the color is transparent; this is the r,g,b,a order colorToString
				// writes.
				s = s + ",0,0,0";
				String[] tokens = s.split(",");
				int r = Integer.parseInt(tokens[0]);
				int g = Integer.parseInt(tokens[1]);
				int b = Integer.parseInt(tokens[2]);
				int alpha = Integer.parseInt(tokens[3]);
				return Color.argb(alpha, r, g, b);
			} catch (NumberFormatException e2) {

			}
		}
		return defaultColor;
	}

	public static Align toPaintAlign(Alignment alignment) {
		if (alignment == Alignment.ALIGN_CENTER)
			return Align.CENTER;
		else if (alignment == Alignment.ALIGN_NORMAL) {
			return Align.LEFT;
		} else if (alignment == Alignment.ALIGN_OPPOSITE) {
			return Align.RIGHT;
		}
		// Null or any other value gives CENTER.
		return Align.CENTER;
	}

	/**
	 * One start time per thread, so threads do not share marks.
	 */
	private static ThreadLocal<Long> startTime = new ThreadLocal<>();

	public static void markTime() {
		startTime.set(System.currentTimeMillis());
	}

	public static double degToRad(int degrees) {
		// 180 degrees gives π.
		return ((double) degrees * Math.PI / 180);
	}

	public static float parseFloatOrZero(String s) {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	public static long elapsedSinceMark() {
		long timeMills = System.currentTimeMillis();
		// Needs markTime on the same thread first; otherwise get() is null and unboxing throws
		// NullPointerException.
		return timeMills - startTime.get();
	}

	public static int parseColorOrBlack(String color1) {
		// Null and empty both give black without trying to parse.
		if (color1 == null || color1.length() == 0)
			return Color.BLACK;
		return parseColor(color1, Color.BLACK);
	}

	public static String colorToString(int color) {
		return "" + Color.red(color) + "," + Color.green(color) + ","
				+ Color.blue(color) + "," + Color.alpha(color);
	}

	public static Alignment toLayoutAlignment(int hAlign) {
		// Any value besides 1 and 2 centers.
		if (hAlign == 0) {
			return Alignment.ALIGN_CENTER;
		}
		if (hAlign == 1) {
			return Alignment.ALIGN_NORMAL;
		}
		if (hAlign == 2) {
			return Alignment.ALIGN_OPPOSITE;
		}
		return Alignment.ALIGN_CENTER;
	}

	public static Insets parseMargins(String marginSpec) {
		if (marginSpec == null || marginSpec.length() == 0)
			marginSpec = "0,0,0,0";
		String[] tokens = marginSpec.split(",");
		Insets result = new Insets();
		// "5" sets all four sides; "5,10" gives left and right 5, top and bottom 10; "1,2,3" sets
		// bottom equal to left; tokens past four are ignored, and bad tokens parse to 0.
		if (tokens.length == 1) {
			result.left = parseIntOrZero(tokens[0]);
			result.top = parseIntOrZero(tokens[0]);
			result.right = parseIntOrZero(tokens[0]);
			result.bottom = parseIntOrZero(tokens[0]);
		} else if (tokens.length == 2) {
			result.left = parseIntOrZero(tokens[0]);
			result.top = parseIntOrZero(tokens[1]);
			result.right = parseIntOrZero(tokens[0]);
			result.bottom = parseIntOrZero(tokens[1]);
		} else if (tokens.length == 3) {
			result.left = parseIntOrZero(tokens[0]);
			result.top = parseIntOrZero(tokens[1]);
			result.right = parseIntOrZero(tokens[2]);
			result.bottom = parseIntOrZero(tokens[0]);
		} else if (tokens.length >= 4) {
			result.left = parseIntOrZero(tokens[0]);
			result.top = parseIntOrZero(tokens[1]);
			result.right = parseIntOrZero(tokens[2]);
			result.bottom = parseIntOrZero(tokens[3]);
		}
		return result;
	}

	public static Rect parseRect(String marginSpec) {
		// Goes through parseMargins, so the same token rules and zero fallbacks apply.
		Insets margins = parseMargins(marginSpec);
		return margins.toRect();
	}

	/**
	 * Names with no matching R.string field are returned unchanged, so literal text passes
	 * through.
	 */
	public static String resolveString(String string) {
		int nameId = StyleUtils.getResourceId(R.string.class, string);
		if (nameId == 0)
			return string;
		else {
			XWLib x = XWLib.getInstance();
			String s = x.getResources().getString(nameId);
			return s;
		}
	}

	
	public static Drawable resolveDrawable(String drawableName) {
		// Drawable names are looked up as fields of DrawableIds2; unknown names or missing
		// resources return null.
		int drawableId = StyleUtils.getResourceId(
				com.veldavel.xwidget_pro.DrawableIds2.class, drawableName);
		if (drawableId == 0)
			return null;
		try {
			XWLib x = XWLib.getInstance();
			Drawable d = x.getResources().getDrawable(drawableId);
			return d;
		} catch (Resources.NotFoundException e) {
		}
		return null;
	}

	
	public static String[] resolveStringArray(String id) {
		// Unknown names or missing resources give null rather than throwing.
		int arrayId = getResourceId(DrawableIds.class, id);
		if (arrayId == 0)
			return null;
		try {
			XWLib x = XWLib.getInstance();
			String[] r = x.getResources().getStringArray(arrayId);
			return r;
		} catch (Resources.NotFoundException e) {
		}
		return null;
	}

	public static int parseFontStyle(String style) {
		// The style names are checked, but no flags are set from them
		if (style != null) {
			style.contains("Bold");
			style.contains("Italic");
			style.contains("Underline");
			style.contains("Strikeout");
		}
		return 0;
	}

}
