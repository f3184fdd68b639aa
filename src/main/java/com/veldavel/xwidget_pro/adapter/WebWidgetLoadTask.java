/*
 * Loads the widget list for a category in the background. The cached list is shown first through a
 * progress update. A download then replaces it only when forced or when no cached list exists.
 */
package com.veldavel.xwidget_pro.adapter;

import android.os.AsyncTask;

import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.util.PagedList;

class WebWidgetLoadTask extends AsyncTask<Object, PagedList, PagedList>{
	
		final int category;
		final WebWidgetAdapter owner;
		final boolean forceRefresh;
		final Runnable progressCallback;
		final Runnable completeCallback;
		
		WebWidgetLoadTask(WebWidgetAdapter owner, int category, boolean forceRefresh, Runnable progressCallback, Runnable completeCallback){
			this.owner = owner;
			this.category = category;
			this.forceRefresh = forceRefresh;
			this.progressCallback = progressCallback;
			this.completeCallback = completeCallback;
		}

		@Override
		protected PagedList doInBackground(Object... params) {
			
			PagedList widgets = WidgetManager.getInstance().loadWidgetList(null, category);
			publishProgress(widgets);
			
			if (forceRefresh || widgets == null) {
				widgets = WidgetManager.getInstance().downloadWidgetList(null, category);
			} else {
				// Returning null tells onPostExecute to keep the list already set from the cache.
				return null;
			}
			return widgets;
		}
		
		@Override
		protected void onPostExecute(PagedList result) {
			if(result != null){
				owner.setWidgetList(result);
			}
			// Runs on the main thread, even when no new list arrived.
			if(completeCallback != null){
				completeCallback.run();
			}
		};
		
		@Override
		protected void onProgressUpdate(PagedList... values) {
			// A null cached list is set as well, clearing the adapter's previous list.
			owner.setWidgetList(values[0]);
			
			if(progressCallback != null)
				progressCallback.run();
		}
}
