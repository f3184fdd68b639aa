/*
 * Callback that supplies placeholder values and is notified before and after each render.
 */
package com.veldavel.xwidget_pro.util;

public interface PlaceholderResolver {

	String resolve(String placeholder);

	void beginRender(String template);

	void endRender(String content);

}
