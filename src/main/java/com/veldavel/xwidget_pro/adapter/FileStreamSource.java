/*
 * Supplies a new stream on the task's file path to the bitmap decoder and asks the caller to close
 * it after use. An open failure, such as a missing file, leaves openStream as the original
 * exception, not a wrapped one.
 */
package com.veldavel.xwidget_pro.adapter;

import java.io.FileInputStream;
import java.io.InputStream;

import com.veldavel.xwidget_pro.util.InputStreamSource;

class FileStreamSource implements InputStreamSource {
	IconLoadTask task;
	public FileStreamSource(IconLoadTask task) {
		this.task=task;
	}

	@Override
	public boolean shouldClose() {
		return true;
	}

	@Override
	public InputStream openStream() {
		try
		{
			return new FileInputStream(task.path);
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	// rethrows the caught exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked, so a checked exception passes out without
		// being declared.
		throw (T) thrown;
	}

}
