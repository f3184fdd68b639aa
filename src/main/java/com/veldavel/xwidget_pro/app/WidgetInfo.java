/*
 * Holds one widget's metadata and reads its files. When context is set, files come from the assets
 * of that context's package; otherwise they come from a folder under XWLib.getWidgetsDirectory().
 * getDirectory picks the base path and openAsset opens files under it; the preview helpers build
 * on both, and the name helper uses context.
 */
package com.veldavel.xwidget_pro.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WidgetInfo
{
  public String directory;
  public String folderName;
  public String name;
  public String authorName = "";
  public String authorContact = "";
  public String portAuthorName = "";
  public String portAuthorContact = "";
  public int category = 6;
  public String updateLog = "";
  public String mainSrc = "";
  public String description = "";
  public String version = "";
  public long modifiedTime;
  public Context context;

  /**
   * Returns null when the file cannot be opened; asset failures return silently, while file
   * failures log a warning first. Closing the returned stream is left to the caller.
   */
  public InputStream openAsset(String fileName)
  {
    Context context = this.context;
    if (context != null)
      try
      {
        return context.getAssets().open(getDirectory() + "/" + fileName);
      }
      catch (IOException e)
      {
        return null;
      }
    File file = new File(getDirectory(), fileName);
    try
    {
      return new FileInputStream(file);
    }
    catch (FileNotFoundException e)
    {
      Log.w("XWLInfo", "open file faild", e);
    }
    return null;
  }

  public String getPreviewPath()
  {
    String str = XWLib.getWidgetsDirectory() + this.folderName + "/preview.jpg";
    // Falls back to Icon.png without checking that it exists.
    if (!XWLib.fileExists(str))
      str = XWLib.getWidgetsDirectory() + this.folderName + "/Icon.png";
    return str;
  }

  /**
   * Without a context it only looks the preview path up in cache and never decodes anything. With
   * a context it decodes preview.jpg, or Icon.png when that cannot be opened.
   */
  public Bitmap getPreviewImage(android.support.v4.util.LruCache cache)
  {
    if (this.context == null)
      return (Bitmap)cache.get(getPreviewPath());
    String assetName = "preview.jpg";
    InputStream stream = openAsset(assetName);
    if (stream == null)
      stream = openAsset(assetName = "Icon.png");
    if (stream != null)
    {
      try
      {
        Rect rect = new Rect();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, rect, options);
        // Images over 16384 pixels, i.e. 128x128, are subsampled so the larger side lands near
        // 128; e.g. 512x256 gives inSampleSize 512 / 128 = 4 and decodes about 128x64.
        int pixels = options.outWidth * options.outHeight;
        if (pixels > 16384)
          options.inSampleSize = (Math.max(options.outWidth, options.outHeight) / 128);
        options.inJustDecodeBounds = false;
        // The bounds pass consumed the stream, so it is closed and reopened for the real decode;
        // the finally block closes the second stream.
        stream.close();
        stream = openAsset(assetName);
        return BitmapFactory.decodeStream(stream, rect, options);
      }
      catch (Exception e)
      {
        Log.e("XWLInfo", "error on getPreviewImage:" + e);
      }
      finally
      {
        try
        {
          if (stream != null)
            stream.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    return null;
  }

  public String getDisplayName()
  {
    String baseName;
    if ((this.name == null) || (this.name.length() <= 0))
      baseName = this.folderName;
    else
      baseName = this.name;
    String displayName = baseName;
    if (this.context != null)
      try
      {
        ApplicationInfo applicationInfo = this.context.getApplicationInfo();
        displayName = baseName + " @" + this.context.getString(applicationInfo.labelRes);
      }
      catch (Exception e)
      {
        displayName = baseName + " @" + this.context.getPackageName();
      }
    return displayName;
  }

  /**
   * E.g. author A, porter B and description D give "by A (port by B)\nD"; the port part and the
   * description line are left out when those fields are empty.
   */
  public CharSequence getDescription()
  {
    StringBuilder builder = new StringBuilder();
    if (!"".equals(this.portAuthorName))
    {
      builder.append("by ");
      builder.append(this.authorName);
      builder.append(" (port by ");
      builder.append(this.portAuthorName);
      builder.append(")");
    }
    else
    {
      builder.append("by ");
      builder.append(this.authorName);
    }
    if (!"".equals(this.description))
    {
      builder.append("\n");
      builder.append(this.description);
    }
    return builder.toString();
  }

  /**
   * Without a context the path is rebuilt from the widgets directory on every call. With a context
   * it is computed once and cached, as a relative asset path under the folder named by the
   * com.veldavel.xwidget_pro.widget meta-data value, or under Widgets/ when that value is absent.
   */
  public String getDirectory()
  {
    if (this.context == null)
    {
      this.directory = (XWLib.getWidgetsDirectory() + this.folderName);
      return this.directory;
    }
    if (this.directory == null)
    {
      ApplicationInfo applicationInfo = this.context.getApplicationInfo();
      Object metaValue = applicationInfo.metaData == null ? null : applicationInfo.metaData.get("com.veldavel.xwidget_pro.widget");
      String str = "Widgets/";
      if (metaValue != null)
        str = metaValue.toString() + "/";
      this.directory = (str + this.folderName);
    }
    return this.directory;
  }

  @Override
  public String toString()
  {
    return "{folderName=" + this.folderName + ",name=" + this.name + ",packageContext=" + this.context + ",authorName=" + this.authorName + ",category=" + this.category + "}";
  }
}
