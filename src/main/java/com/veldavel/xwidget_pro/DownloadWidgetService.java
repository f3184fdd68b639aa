/*
 * Runs widget downloads in the background, with one WidgetDownloadTask and one progress
 * notification per widget id, both kept in maps keyed by id. onStartCommand reads the intent to
 * choose among an exit check, cancelling a download, or starting one. A start is skipped when that
 * id already has a notification or a task. Cancelling removes both entries, and stopIfIdle stops
 * the service once the notification map is empty, also clearing XWLib.downloadServiceIntent.
 */
package com.veldavel.xwidget_pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DownloadWidgetService extends Service {
 /**
  * Holds the running task for each widget id so a cancel intent can find and interrupt it.
  */
 public HashMap tasksById = null;
 public HashMap<Integer, Notification> notificationsById = null;
 NotificationManager notificationManager = null;

 /**
  * Comparing canonical paths resolves ".." and links, and the trailing separator keeps a sibling
  * such as Cache2 from matching Cache; a path that cannot be resolved counts as outside.
  */
 private static boolean isInsideDirectory(File dir, File file) {
  try {
   String base = dir.getCanonicalPath() + File.separator;
   return file.getCanonicalPath().startsWith(base);
  } catch (IOException e) {
   return false;
  }
 }

 public void stopIfIdle() {
  stopIfIdle(false);
 }

 /**
  * Without mustExit, any of the four XWLib flags equal to 1 keeps the service alive. Otherwise it
  * stops only when no notification is tracked, then clears downloadServiceIntent and sets updateNeeded.
  */
 public void stopIfIdle(boolean mustExit) {
  if (!mustExit && (XWLib.configScreenOpened == 1 || XWLib.galleryOpened == 1 || XWLib.retryCount == 1 || XWLib.weatherScreenOpened == 1))
   return;
  if (notificationsById.size() <= 0) {
   stopService(new Intent(getApplicationContext(), DownloadWidgetService.class));
   XWLib.downloadServiceIntent = null;
   XWLib.updateNeeded = true;
  }
 }

 @Override
 public IBinder onBind(Intent arg0) {
  return null;
 }

 @Override
 public void onCreate() {
  if (tasksById == null)
   tasksById = new HashMap();
  if (notificationsById == null)
   notificationsById = new HashMap<Integer, Notification>();

  if (notificationManager == null) {
   notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  }
  super.onCreate();
 }

 @Override
 public void onDestroy() {

  super.onDestroy();
 }

 @Override
 public int onStartCommand(Intent intent, int flags, int startId) {
  // A null intent, as on a sticky restart, carries no command and is ignored.
  if (intent == null)
   return super.onStartCommand(intent, flags, startId);

  if (intent.getBooleanExtra("check_exit", false)) {
   stopIfIdle(intent.getBooleanExtra("must_exit", false));
   return super.onStartCommand(intent, flags, startId);
  }

  if (!XWLib.isSdCardMounted())
   return super.onStartCommand(intent, flags, startId);

  XWLib.createAppDirectories();

  final int id = intent.getIntExtra("id", -1);
  // Missing ids default to -1 and are dropped here.
  if (id < 0) {
   return super.onStartCommand(intent, flags, startId);
  }

  if (intent.getBooleanExtra("cancel_download", false)) {
   Notification notification = (Notification) notificationsById.get(id);
   if (notification != null)
    notificationsById.remove(id);
   notificationManager.cancel(id);
   AsyncTask task = (AsyncTask) tasksById.get(id);
   if (task != null) {
    tasksById.remove(id);
    task.cancel(true);
   }
   // When no XWLib flag is set, this stops the service once the last notification is gone.
   stopIfIdle();
  } else {
   final String title = intent.getStringExtra("title");
   final String link = intent.getStringExtra("link");

   // Spaces and parentheses become underscores; for example, "My Clock (v2)" gives
   // My_Clock__v2_.xwp, while other characters, including '/', are kept.
   String fileName = title.replace(" ", "_").replace("(", "_").replace(")", "_") + ".xwp";
   String tempfn = Environment.getExternalStorageDirectory().getPath() + "/XWidget/Cache/";
   Notification notification = (Notification) notificationsById.get(id);
   if (notification != null) {
    return super.onStartCommand(intent, flags, startId);
   }
   AsyncTask task = (AsyncTask) tasksById.get(id);
   if (task != null) {
    return super.onStartCommand(intent, flags, startId);
   }

   File dir = new File(tempfn);
   if (!dir.exists()) {
    // mkdir creates only the last level, so it fails quietly if the parent directory is missing.
    dir.mkdir();
   }
   final String cacheFilePath = tempfn + fileName;
   // A title such as "../a" gives Cache/../a.xwp, which resolves to XWidget/a.xwp and is refused
   // here.
   if (!isInsideDirectory(dir, new File(cacheFilePath))) {
    return super.onStartCommand(intent, flags, startId);
   }
   final String[] params = { String.valueOf(id), title, link, fileName, cacheFilePath };
   Intent cancelIntent = new Intent(getApplicationContext(), DownloadWidgetService.class);
   cancelIntent.putExtra("id", id);
   cancelIntent.putExtra("cancel_download", true);
   PendingIntent cpi = PendingIntent.getService(getApplicationContext(), id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
   notification = new Notification();
   // The notification is registered before the task starts, so a repeated start for this id
   // returns early above.
   notificationsById.put(id, notification);
   notification.icon = R.drawable.download_notification;
   notification.tickerText = getResources().getString(R.string.start_download_widget) + " " + title;
   notification.contentView = new RemoteViews(getPackageName(), R.layout.down_widget_notification);
   // The bar is indeterminate with a range of 0 to 100; notifying under the widget id lets
   // cancel(id) remove it later.
   notification.contentView.setProgressBar(R.id.pb, 100, 0, true);
   notification.contentView.setTextViewText(R.id.down_tv, getResources().getString(R.string.start_download_widget) + " " + title);
   notificationManager.notify(id, notification);

   Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_download_widget) + " " + title, Toast.LENGTH_SHORT).show();
   task = new WidgetDownloadTask(this);
   tasksById.put(id, task);
   // the task receives the whole parameter array as its single argument
   task.execute(new String[][] { params });
  }
  return super.onStartCommand(intent, flags, startId);
 }
}
