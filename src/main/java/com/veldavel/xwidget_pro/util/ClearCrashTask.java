/*
 * Clears the stored crash message when CrashReportActivity.getParam(null, null) returns "1"; any
 * other result keeps it.
 */
package com.veldavel.xwidget_pro.util;

import com.veldavel.xwidget_pro.CrashReportActivity;

class ClearCrashTask implements Runnable
{
	final CrashHandler handler;

	ClearCrashTask(CrashHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void run()
	{
		String s = CrashReportActivity.getParam(null, null);
		if ("1".equals(s))
		{
			PrefsHelper.putString(handler.context, "crash_exception", null);
		}
	}
}
