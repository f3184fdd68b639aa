/*
 * A single process-wide handler for uncaught exceptions. init() must run first: it keeps the
 * context, installs this handler and deals with any crash message saved by an earlier run. On a
 * crash, the exception is saved to preferences and the process is killed after about a second.
 */
package com.veldavel.xwidget_pro.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldavel.xwidget_pro.CrashReportActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Set under the class lock, so a second crash while one is being handled returns at once.
	 */
	public static boolean handlingCrash = false;
	Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance = new CrashHandler();

	private CrashHandler()
	{
	}

	public static CrashHandler getInstance()
	{
		return instance;
	}

	public static void showCrashReport(Context ctx, boolean report)
	{
		String e = PrefsHelper.getString(ctx, "crash_exception", null);
		Intent intent = new Intent(ctx, CrashReportActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("e", e);
		intent.putExtra("report", report);
		ctx.startActivity(intent);
	}

	private boolean saveCrashInfo(Throwable e)
	{
		if (e == null)
		{
			return false;
		}
		// The stored text looks like "[java.lang.IllegalStateException]:bad state".
		String s = "[" + e.getClass().getName() + "]:" + e.getLocalizedMessage();
		PrefsHelper.putString(context, "crash_exception", s);
		return true;
	}

	/**
	 * Keeps the previous default handler so crashes that cannot be saved are passed on to it. A
	 * stored crash message is shown only when the "crashreporter" preference is true; a missing
	 * preference counts as true.
	 */
	public void init(Context ctx)
	{
		this.context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		String e = PrefsHelper.getString(context, "crash_exception", null);
		if ((e != null && e.length() > 0) && PrefsHelper.getBoolean(context, "crashreporter", true))
		{
			showCrashReport(context, false);
		}
		else if ((e != null && e.length() > 0))
		{
			// With the reporter turned off, the saved message is handed to ClearCrashTask on a new
			// thread instead of being shown.
			new Thread(new ClearCrashTask(this)).start();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		synchronized (CrashHandler.class)
		{
			if (handlingCrash)
			{
				return;
			}
			handlingCrash = true;
		}
		Log.e("CrashHandleer", ex.getLocalizedMessage(), ex);

		if (!saveCrashInfo(ex))
		{
			// saveCrashInfo reports failure only for a null throwable. The previous handler then
			// takes over if one exists; otherwise the process is still killed.
			if (defaultHandler != null)
			{
				defaultHandler.uncaughtException(thread, ex);
				return;
			}
		}
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e1)
		{

		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

}
