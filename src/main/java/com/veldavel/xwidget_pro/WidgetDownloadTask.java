/*
 * Downloads one widget archive in the background for the download service, then unpacks and
 * announces it on the UI thread. doInBackground saves an HTTP GET response to a local path and
 * publishes throttled percentages. onProgressUpdate writes those into the notification stored
 * under the same id in the service's notificationsById map. onPostExecute unzips on success,
 * updates the notification and shows toasts, then drops this id from the service's maps. When no
 * notifications remain, it stops the service and resets XWLib's download state.
 */
package com.veldavel.xwidget_pro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class WidgetDownloadTask extends AsyncTask{
	final DownloadWidgetService service;
	/**
	 * Stays -1 until the id string parses, and any negative value aborts the download. The same
	 * number is used as the map key, the notification id and the request code.
	 */
	int downloadId=-1;
	String widgetName ="";
	String filePath = "";
	String url = "";
	String installSource ="";
	WidgetDownloadTask(final DownloadWidgetService service){
		this.service = service;
	}
	
    /**
     * Reads only the first array, which must hold id, widget name, url, install source and file
     * path in that order. An unparsable id leaves downloadId at -1, so the method returns false.
     */
    protected Boolean downloadFile(String[]... idNameUrlAndPath){
    	boolean success = false;
    	try {
			downloadId = Integer.parseInt(idNameUrlAndPath[0][0]);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
    	if(downloadId<0) return false;
    	widgetName = idNameUrlAndPath[0][1];
        url = idNameUrlAndPath[0][2];
        installSource = idNameUrlAndPath[0][3];
        filePath = idNameUrlAndPath[0][4];
        try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(com.veldavel.xwidget_pro.util.HttpUtils.serverUrl(url));
			HttpResponse response;
			response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			// A status outside 200 to 299 returns false before the output file is created.
			if (statusCode < 200 || statusCode >= 300) return false;
			InputStream content = null;
			HttpEntity entity = response.getEntity();
			// Any non-positive length, such as an unknown one, still writes the file but publishes
			// no progress.
			long contentLength = entity.getContentLength();
		    FileOutputStream fos = null;
		    fos = new FileOutputStream(new File(filePath));
			try {
			content = entity.getContent();
			if (content != null) {
				byte buf[] = new byte[128];
				int len = 0;
				int total = 0;
				int lastPercent = 0;
				while ((len = content.read(buf)) != -1) {
					fos.write(buf, 0, len);
					total+=len;
					if (contentLength > 0) {
						int progressPercent = (int) (((float) total) / (contentLength) * 100);// 得到下载进度
						// Progress is published only when it rises more than 5 points or reaches
						// 100. Starting from 0, 6% is sent, 11% is not (a gain of exactly 5), and
						// 12% is.
						if((progressPercent-lastPercent)>5 || progressPercent>=100){
						    publishProgress(new Integer[]{progressPercent});
						    lastPercent = progressPercent;
						}//if
					}//if					
				}//while
				fos.close();
			}//if
			} finally {
				// The finally block closes the file even when reading throws, and that exception
				// then skips success=true below.
				fos.close();
			}
			success=true;
        } catch (Exception e) {
        	 e.printStackTrace();
        }
		
		return success;
    }//downloadFile
    
    /**
     * Runs on the UI thread from onPostExecute. It removes the task from tasksById first, so that
     * happens even when a missing notification ends the method early.
     */
    protected void finishDownload(Boolean success){
    	service.tasksById.remove(Integer.valueOf(downloadId));
        if (success) {
    		if(service.notificationsById==null) return;
    		Notification notification = service.notificationsById.get(downloadId);
    		if(notification==null) return;
        	notification.contentView.setTextViewText(R.id.down_tv, service.getResources().getString(R.string.installing_widget)+" "+widgetName);
        	service.notificationManager.notify(downloadId,notification);
        	try {
        		// Unpacks the downloaded archive into the XWidget folder on external storage; a
        		// failure falls through to the error notification and toast below.
        		com.veldavel.xwidget_pro.util.ZipUtils.unzip(filePath,Environment.getExternalStorageDirectory().getPath()+"/XWidget/");
            	notification.contentView.setTextViewText(R.id.down_tv,widgetName+" "+service.getResources().getString(R.string.installed));
        		Intent intent = new Intent(service.getApplicationContext(), DownloadWidgetService.class);
        		intent.putExtra("id",downloadId);
        		intent.putExtra("cancel_download",true);
				PendingIntent.getService(service.getApplicationContext(),downloadId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        		
        		notification.icon = R.drawable.download_notification;
            	notification.tickerText = widgetName+" "+service.getResources().getString(R.string.installed);
            	service.notificationManager.notify(downloadId,notification);
            	Toast.makeText(service.getApplicationContext(), widgetName+" "+ service.getResources().getString(R.string.installed), Toast.LENGTH_SHORT).show();
            	// After a successful install it clears the local widget cache asynchronously and
            	// broadcasts widgetInstallComplete so listeners can react.
            	com.veldavel.xwidget_pro.app.LocalWidgetCache.clearCacheAsync((Runnable) null);
        		Intent i = new Intent();
            	i.setAction("com.veldavel.xwidget_pro.widgetInstallComplete");
            	service.getApplicationContext().sendBroadcast(i);

			} catch (Exception e1) {
				e1.printStackTrace();
				notification.contentView.setTextViewText(R.id.down_tv, widgetName+" "+service.getResources().getString(R.string.download_error));
				service.notificationManager.notify(downloadId,notification);
				Toast.makeText(service.getApplicationContext(), widgetName+" "+ service.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
			}
    		
        } else{
    		Toast.makeText(service.getApplicationContext(), widgetName+" "+ service.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
    	}
        service.notificationsById.remove(Integer.valueOf(downloadId));
        // The last finished download stops the service, clears XWLib.downloadServiceIntent and
        // sets updateNeeded. If the screen is off, it restarts the app and returns without calling
        // super.
        if(service.notificationsById.size()<=0){
       		service.stopService(new Intent(service.getApplicationContext(), DownloadWidgetService.class));
       		XWLib.downloadServiceIntent=null;
       		XWLib.updateNeeded = true;
       		if(XWLib.screenOff){
       			XWLib.restartApp(0);
       			return;
       		}
        }
    	super.onPostExecute(success);
    }//end finishDownload
    
    /**
     * Sets the notification's bar to the percent out of 100 and shows the widget name with that
     * percent; nothing happens if the notification is gone.
     */
    protected void updateProgress(Integer... progress){
		if(service.notificationsById==null) return;
		Notification notification = service.notificationsById.get(downloadId);
		if(notification==null) return;    	
    	notification.contentView.setProgressBar(R.id.pb, 100, progress[0], false);
    	notification.contentView.setTextViewText(R.id.down_tv, service.getResources().getString(R.string.download_widget)+" "+widgetName+"  "+progress[0]+"%");
    	service.notificationManager.notify(downloadId,notification);
    }//updateProgress
    
	@Override
	protected Object doInBackground(Object... params) {
		return downloadFile((String[][]) params);
	}
	@Override
	protected void onCancelled() {
		// Removes the notification posted under this download's id when the task is cancelled.
		service.notificationManager.cancel(downloadId);
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(Object result) {
		finishDownload((Boolean) result);
	}
	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((Integer[]) values);
	}

}//end WidgetDownloadTask
