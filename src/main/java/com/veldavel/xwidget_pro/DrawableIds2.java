/*
 * Maps each name to a fixed int value, one public static final constant per line, with no methods
 * and no state. The values run from 0x7f070000 to 0x7f0700bf in steps of one, so the 192 constants
 * take every value in that range exactly once. The names go up in character order as the values
 * rise. Read as Android resource ids, the top byte 0x7f marks the application package, the next
 * byte is the resource type, which every entry here shares, and the low 16 bits are the entry's
 * index within that type.
 */
package com.veldavel.xwidget_pro;

/**
 * Holds only constant fields, and the class is final. Each value is a compile-time constant, so
 * code that reads one gets the number copied in when that code is compiled. A changed value
 * therefore reaches only callers that are compiled again. Being constants, the values can also
 * serve as case labels in a switch.
 */
public final class DrawableIds2 {
  /**
   * This first entry takes index 0 of the range, and each later entry adds one, so a value can be
   * checked from its place. For example, humidy has 115 entries before it, so its value is
   * 0x7f070000 + 115 = 0x7f070073.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;
  public static final int abc_ab_solid_dark_holo = 0x7f070001;
  public static final int abc_action_bar_item_background_material = 0x7f070002;
  public static final int abc_btn_borderless_material = 0x7f070003;
  public static final int abc_btn_check_material = 0x7f070004;
  public static final int abc_btn_checkbox_checked_mtrl = 0x7f070005;
  public static final int abc_btn_checkbox_unchecked_mtrl = 0x7f070006;
  public static final int abc_btn_colored_material = 0x7f070007;
  public static final int abc_btn_default_mtrl_shape = 0x7f070008;
  public static final int abc_btn_radio_material = 0x7f070009;
  public static final int abc_btn_radio_off_mtrl = 0x7f07000a;
  public static final int abc_btn_radio_on_mtrl = 0x7f07000b;
  public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f07000c;
  public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f07000d;
  /**
   * These two names end in different digits, 00001 and 00012, yet take neighbouring values
   * 0x7f07000e and 0x7f07000f. The digits inside a name have no bearing on its value; only the
   * name's place in the order does.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000e;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000f;
  public static final int abc_cab_background_internal_bg = 0x7f070010;
  public static final int abc_cab_background_top_material = 0x7f070011;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070012;
  public static final int abc_control_background_material = 0x7f070013;
  public static final int abc_dialog_material_background_dark = 0x7f070014;
  public static final int abc_dialog_material_background_light = 0x7f070015;
  public static final int abc_edit_text_material = 0x7f070016;
  public static final int abc_ic_ab_back_material = 0x7f070017;
  public static final int abc_ic_clear_material = 0x7f070018;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070019;
  public static final int abc_ic_go_search_api_material = 0x7f07001a;
  public static final int abc_ic_menu_copy_material = 0x7f07001b;
  public static final int abc_ic_menu_cut_material = 0x7f07001c;
  public static final int abc_ic_menu_overflow_material = 0x7f07001d;
  public static final int abc_ic_menu_paste_material = 0x7f07001e;
  public static final int abc_ic_menu_selectall_material = 0x7f07001f;
  public static final int abc_ic_menu_share_material = 0x7f070020;
  public static final int abc_ic_search_api_mtrl_alpha = 0x7f070021;
  public static final int abc_ic_star_black_16dp = 0x7f070022;
  public static final int abc_ic_star_black_36dp = 0x7f070023;
  public static final int abc_ic_star_half_black_16dp = 0x7f070024;
  public static final int abc_ic_star_half_black_36dp = 0x7f070025;
  public static final int abc_ic_voice_search_api_material = 0x7f070026;
  public static final int abc_item_background_holo_dark = 0x7f070027;
  public static final int abc_item_background_holo_light = 0x7f070028;
  public static final int abc_list_divider_mtrl_alpha = 0x7f070029;
  public static final int abc_list_focused_holo = 0x7f07002a;
  public static final int abc_list_longpressed_holo = 0x7f07002b;
  public static final int abc_list_pressed_holo_dark = 0x7f07002c;
  public static final int abc_list_pressed_holo_light = 0x7f07002d;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002e;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f07002f;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070030;
  public static final int abc_list_selector_disabled_holo_light = 0x7f070031;
  public static final int abc_list_selector_holo_dark = 0x7f070032;
  public static final int abc_list_selector_holo_light = 0x7f070033;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070034;
  public static final int abc_popup_background_mtrl_mult = 0x7f070035;
  public static final int abc_ratingbar_full_material = 0x7f070036;
  public static final int abc_ratingbar_indicator_material = 0x7f070037;
  public static final int abc_ratingbar_small_material = 0x7f070038;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070039;
  /**
   * As with the switch pair above, the trailing 000 and 005 only decide which of the two comes
   * first, giving 0x7f07003a and 0x7f07003b.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003a;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003b;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003c;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003d;
  public static final int abc_seekbar_thumb_material = 0x7f07003e;
  public static final int abc_seekbar_track_material = 0x7f07003f;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070040;
  public static final int abc_spinner_textfield_background_material = 0x7f070041;
  public static final int abc_switch_thumb_material = 0x7f070042;
  public static final int abc_switch_track_mtrl_alpha = 0x7f070043;
  public static final int abc_tab_indicator_material = 0x7f070044;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f070045;
  public static final int abc_tab_selected_holo = 0x7f070046;
  public static final int abc_text_cursor_material = 0x7f070047;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070048;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070049;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07004a;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07004b;
  public static final int abc_textfield_search_material = 0x7f07004c;
  /**
   * This is the first name without the abc_ prefix. The 77 prefixed names before it fill indexes 0
   * to 76, and this one carries on at 77 (0x4d) with no gap, so both kinds of name share a single
   * range.
   */
  public static final int android = 0x7f07004d;
  public static final int attribute = 0x7f07004e;
  public static final int attribute_item_bg = 0x7f07004f;
  public static final int back = 0x7f070050;
  public static final int background_nest = 0x7f070051;
  public static final int background_transparent = 0x7f070052;
  public static final int batterycore = 0x7f070053;
  public static final int bg_transparent = 0x7f070054;
  public static final int circle = 0x7f070055;
  public static final int collapsed = 0x7f070056;
  public static final int cores = 0x7f070057;
  public static final int crash = 0x7f070058;
  public static final int datetimecore = 0x7f070059;
  public static final int design_fab_background = 0x7f07005a;
  public static final int design_snackbar_background = 0x7f07005b;
  public static final int divider = 0x7f07005c;
  public static final int dot_menu = 0x7f07005d;
  public static final int dot_menu_press = 0x7f07005e;
  public static final int download_icon = 0x7f07005f;
  public static final int download_notification = 0x7f070060;
  public static final int editor_actionbar_background = 0x7f070061;
  public static final int editor_control_button = 0x7f070062;
  public static final int editor_control_button2 = 0x7f070063;
  public static final int editor_openfolder = 0x7f070064;
  public static final int editor_save = 0x7f070065;
  public static final int expanded = 0x7f070066;
  public static final int file_item_bg = 0x7f070067;
  public static final int filedialog_file = 0x7f070068;
  public static final int folder = 0x7f070069;
  public static final int folder_current = 0x7f07006a;
  public static final int folder_root = 0x7f07006b;
  public static final int folder_widgets = 0x7f07006c;
  public static final int folder_xwidget = 0x7f07006d;
  public static final int hotspot = 0x7f07006e;
  public static final int hotspot_background_selector = 0x7f07006f;
  public static final int hotspot_button_focussed = 0x7f070070;
  public static final int hotspot_button_pressed = 0x7f070071;
  public static final int hotspots = 0x7f070072;
  public static final int humidy = 0x7f070073;
  public static final int ic_action_open = 0x7f070074;
  public static final int ic_action_redo = 0x7f070075;
  public static final int ic_action_undo = 0x7f070076;
  public static final int ic_editor = 0x7f070077;
  public static final int ic_left = 0x7f070078;
  public static final int ic_lock = 0x7f070079;
  public static final int ic_right = 0x7f07007a;
  public static final int ic_unlock = 0x7f07007b;
  /**
   * The order compares characters by code, and the underscore sorts before lowercase letters. That
   * is why ic_unlock, at 0x7f07007b, comes just before icon, at 0x7f07007c.
   */
  public static final int icon = 0x7f07007c;
  public static final int image = 0x7f07007d;
  public static final int layer = 0x7f07007e;
  public static final int line = 0x7f07007f;
  public static final int list_drag_icon = 0x7f070080;
  public static final int list_selector_background = 0x7f070081;
  public static final int list_selector_background_disabled = 0x7f070082;
  public static final int list_selector_background_focus = 0x7f070083;
  public static final int list_selector_background_longpress = 0x7f070084;
  public static final int list_selector_background_pressed = 0x7f070085;
  public static final int list_selector_background_transition = 0x7f070086;
  public static final int loading = 0x7f070087;
  public static final int loading_download = 0x7f070088;
  public static final int loading_download_black = 0x7f070089;
  public static final int loading_download_dark = 0x7f07008a;
  public static final int localwidgets = 0x7f07008b;
  public static final int location = 0x7f07008c;
  public static final int location_button = 0x7f07008d;
  public static final int location_found = 0x7f07008e;
  /**
   * By the same rule, location_found sorts before locations, because '_' is lower than 's'. A name
   * with an added suffix therefore lands after a shorter name it extends only when the suffix
   * begins with a letter or digit higher than '_'.
   */
  public static final int locations = 0x7f07008f;
  public static final int locations_press = 0x7f070090;
  public static final int logo = 0x7f070091;
  public static final int main_menu_button = 0x7f070092;
  public static final int main_tab_background = 0x7f070093;
  public static final int main_title_background = 0x7f070094;
  public static final int menuitem = 0x7f070095;
  public static final int menuitems = 0x7f070096;
  public static final int notification_template_icon_bg = 0x7f070097;
  public static final int numbimage = 0x7f070098;
  public static final int onlinewidgets = 0x7f070099;
  public static final int pie = 0x7f07009a;
  public static final int progressbar = 0x7f07009b;
  public static final int rain = 0x7f07009c;
  public static final int rain2 = 0x7f07009d;
  public static final int rotator = 0x7f07009e;
  public static final int roundline = 0x7f07009f;
  public static final int search = 0x7f0700a0;
  public static final int shadow = 0x7f0700a1;
  public static final int shortcutcore = 0x7f0700a2;
  public static final int slidemenu_button = 0x7f0700a3;
  public static final int splash = 0x7f0700a4;
  public static final int splash_layout = 0x7f0700a5;
  /**
   * The switch_ names sort word by word: bg comes before inner, thumb and track. Within thumb,
   * activated, disabled, holo and pressed follow letter order, and each takes the next value in
   * turn.
   */
  public static final int switch_bg_disabled_holo_dark = 0x7f0700a6;
  public static final int switch_bg_focused_holo_dark = 0x7f0700a7;
  public static final int switch_bg_holo_dark = 0x7f0700a8;
  public static final int switch_inner_holo_dark = 0x7f0700a9;
  public static final int switch_thumb_activated_holo_dark = 0x7f0700aa;
  public static final int switch_thumb_disabled_holo_dark = 0x7f0700ab;
  public static final int switch_thumb_holo_dark = 0x7f0700ac;
  public static final int switch_thumb_pressed_holo_dark = 0x7f0700ad;
  public static final int switch_track_holo_dark = 0x7f0700ae;
  public static final int tab_indicate = 0x7f0700af;
  public static final int tab_line = 0x7f0700b0;
  public static final int tab_line2 = 0x7f0700b1;
  /**
   * Here too the underscore wins: tab_line and tab_line2 come before tablight, so tablight gets
   * 0x7f0700b2.
   */
  public static final int tablight = 0x7f0700b2;
  public static final int temp = 0x7f0700b3;
  public static final int text = 0x7f0700b4;
  public static final int topbar_bottom = 0x7f0700b5;
  public static final int topbar_bottom2 = 0x7f0700b6;
  public static final int topbar_top = 0x7f0700b7;
  public static final int topbar_top2 = 0x7f0700b8;
  public static final int toplineshadow = 0x7f0700b9;
  public static final int undo = 0x7f0700ba;
  public static final int unknown_icon = 0x7f0700bb;
  public static final int weathercore = 0x7f0700bc;
  public static final int widget_catogery_radio_bg = 0x7f0700bd;
  public static final int wind = 0x7f0700be;
  /**
   * This is the last entry. Its low 16 bits, 0x00bf = 191, are the index of the 192nd constant. No
   * two names share a value, so any value in the range maps back to exactly one name here.
   */
  public static final int xwidget_loading = 0x7f0700bf;
}
