/*
 * Computes a page count from screen density; for example, size 146 at density 2 gives ceil(148 /
 * 74) = 2.
 */
package com.veldavel.xwidget_pro.util;

public class PageMath {
	// 按屏幕密度计算页数
	public static int calcPageCount(int size, float screenDensity) {
		int pageCount = 0;
		if (screenDensity < 3.1) {
			pageCount = (int) Math.ceil((size + 2) / 74f);
		} else {
			pageCount = (int) Math.ceil((size + 30) / 70f);
		}
		return pageCount;
	}
}
