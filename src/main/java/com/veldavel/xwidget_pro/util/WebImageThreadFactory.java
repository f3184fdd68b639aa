/*
 * Names threads "WebImageDownloadTask #1", "#2" and onward; the atomic counter keeps numbers
 * unique across concurrent calls.
 */
package com.veldavel.xwidget_pro.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class WebImageThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger(1);

	@Override public Thread newThread(Runnable r) {
		return new Thread(r, "WebImageDownloadTask #" + count.getAndIncrement());
	}
}
