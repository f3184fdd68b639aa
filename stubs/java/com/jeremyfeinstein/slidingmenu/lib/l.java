package com.jeremyfeinstein.slidingmenu.lib;

/**
 * STAND-IN for the SlidingMenu library's open listener (not served by any registry), written from
 * its callers only: a() is called each time the menu opens.
 */
public interface l {
	void a();
}
