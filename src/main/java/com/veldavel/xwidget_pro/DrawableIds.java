/*
 * Holds fixed integer resource identifiers as public compile-time constants, one per name,
 * numbered consecutively upward from the first entry with no gaps. Java inlines such constants
 * into the code that reads them, so changing a value only reaches callers that are recompiled.
 */
package com.veldavel.xwidget_pro;

public final class DrawableIds {
	public static final int common_weather_city = 2130837504;
	public static final int constellation = 2130837505;
	public static final int editor_widget_menu_items = 2130837506;
	public static final int list_border_style = 2130837507;
	public static final int list_corner_corners = 2130837508;
	public static final int list_fill_style = 2130837509;
	public static final int list_gradient_dir = 2130837510;
	public static final int list_gradient_style = 2130837511;
	public static final int list_hAlign = 2130837512;
	public static final int list_interval = 2130837513;
	public static final int list_numimage_dir = 2130837514;
	public static final int list_pen_dash = 2130837515;
	public static final int list_vAlign = 2130837516;
	public static final int title_editor_dropdown = 2130837517;
	public static final int weather_lang_list = 2130837518;
	public static final int widget_align_options = 2130837519;
	public static final int widget_align_values = 2130837520;
	public static final int widget_cmd_names = 2130837521;
	public static final int widget_cmds = 2130837522;
	public static final int widget_images = 2130837523;
	public static final int xwidget_catagary = 2130837524;
	/**
	 * Values stay consecutive and unique, so a new entry should take the next unused number to
	 * avoid colliding with an existing id.
	 */
	public static final int xwidget_lists = 2130837525;	
}
