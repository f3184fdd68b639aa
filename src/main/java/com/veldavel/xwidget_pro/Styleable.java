package com.veldavel.xwidget_pro;

/**
 * Attribute arrays read by android.Switch through obtainStyledAttributes. The positions are the
 * indices the Switch reads, and the ids ascend in that order as obtainStyledAttributes expects.
 */
public final class Styleable {
	/** 0 switchMinWidth, 1 switchPadding, 2 switchTextAppearance, 3 textOff, 4 textOn, 5 thumb,
	 * 6 thumbTextPadding, 7 track. */
	public static final int[] Switch = { R.attr.switchMinWidth, R.attr.switchPadding,
			R.attr.switchTextAppearance, R.attr.textOff, R.attr.textOn, R.attr.thumb,
			R.attr.thumbTextPadding, R.attr.track };

	/** 0 textSize, 1 typeface, 2 textStyle, 3 textColor. */
	public static final int[] TextAppearance = { android.R.attr.textSize,
			android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor };
}
