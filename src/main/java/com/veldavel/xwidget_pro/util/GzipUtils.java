package com.veldavel.xwidget_pro.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils
{
	/**
	 * Null input gives null. The text is decoded with the platform default charset. After reading, src is closed.
	 */
	public static String gunzipToString(InputStream src) throws IOException
	{
		if (src == null)
		{
			return null;
		}
		final int bufSize = 256;
		ByteArrayOutputStream dest = new ByteArrayOutputStream();
		GZIPInputStream ins = new GZIPInputStream(src);
		try
		{
			byte[] buf = new byte[bufSize];
			int count;
			while ((count = ins.read(buf)) >= 0)
			{
				dest.write(buf, 0, count);
			}
		}
		finally
		{
			ins.close();
		}
		return dest.toString();
	}
}
