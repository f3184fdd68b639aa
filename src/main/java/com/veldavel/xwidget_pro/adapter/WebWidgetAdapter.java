/*
 * Shows a paged list of online widgets. loadPage runs one WebWidgetLoadTask at a time; the task
 * first shows a cached list and may then replace it with a downloaded one. reload moves to the
 * next page and setFilter narrows the list, and both redraw.
 */
package com.veldavel.xwidget_pro.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.util.FeedItem;
import com.veldavel.xwidget_pro.util.PagedList;
import com.veldavel.xwidget_pro.util.WebImageView;

public class WebWidgetAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private PagedList widgetList;
	
	private AsyncTask loadTask;
	
	public WebWidgetAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public FeedItem getWidget(int position){
		// Null when no list is set; range handling is left to the PagedList.
		return widgetList == null ? null : widgetList.getItem(position);
	}
	
	public void setWidgetList(PagedList widgetList) {
		// The same list again is ignored. Otherwise clear is called on the previous list before
		// the switch. Null is allowed and gives a count of 0.
		if(widgetList == this.widgetList)
			return;
		
		if(this.widgetList != null){
			this.widgetList.clear();
		}
		
		this.widgetList = widgetList;
		notifyDataSetChanged();
	}
	
	public void setFilter(String filter){
		// Without a list the filter is dropped, not stored.
		if(widgetList != null){
			widgetList.setFilter(filter);
			notifyDataSetChanged();
		}
	}
	
	public void loadPage(boolean forceRefresh, int page, Runnable completed, Runnable inProgress){
		// While a load is running this call does nothing, so the skipped call's callbacks never
		// run.
		if(isLoading()){
			return;
		}
		
		// page is passed on as the task's category; inProgress and completed go in as its progress
		// and completion callbacks.
		loadTask = new WebWidgetLoadTask(this, page, forceRefresh, inProgress, completed);
		loadTask.execute();
	}
	
	public boolean reload(){
		if(widgetList == null){
			return false;
		}
		
		// Returns whether a further page exists, as PagedList.nextPage reports, and redraws either
		// way.
		boolean hasNext = widgetList.nextPage();
		notifyDataSetChanged();
		
		return hasNext;
	}
	
	public PagedList getWidgetList() {
		return widgetList;
	}
	
	public boolean isLoading() {
		// Only RUNNING counts, so a finished or still pending task lets loadPage start another.
		return loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING;
	}
	
	@Override
	public int getCount() {
		// The pages loaded so far (reload moves on a page); widgetList.size() is the whole list.
		return widgetList == null ? 0 : widgetList.getVisibleEnd();
	}

	@Override
	public Object getItem(int position) {
		return getWidget(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and kept in its tag.
		WebWidgetViewHolder holder;
		if (convertView == null) {
			holder = new WebWidgetViewHolder();
			convertView = inflater.inflate(R.layout.webwidgetlist, null);
			holder.image = (WebImageView) convertView
					.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.freeFlag = (TextView) convertView.findViewById(R.id.freeflag);
			convertView.setTag(holder);
		} else {
			holder = (WebWidgetViewHolder) convertView.getTag();
		}
		
		FeedItem data = widgetList.getItem(position);
		if(data != null){
			String preview = data.getPreview();
			if(preview != null && !"".equals(preview)){
				holder.image.setImageURI(Uri.parse(preview));
			}
			
			holder.title.setText(data.getTitle());
			
			// The free flag is always hidden here.
			holder.freeFlag.setVisibility(View.GONE);
			
			// Info reads "author: name", then spaces, then "downloads: n", a newline and the
			// description.
			StringBuilder sb = new StringBuilder();
			
			sb.append(context.getString(R.string.author)).append(": ").append(data.getAuthor())
			.append("      ");
			
			sb.append(context.getString(R.string.downloads)).append(": ").append(data.getDownloads())
			.append("\n");
			
			sb.append(data.getDescription());
			
			holder.info.setText(sb.toString());
		}
		
		
		return convertView;
	}
}
