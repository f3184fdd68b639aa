/*
 * Backs a list of widget entries whose contents and paging come from a LocalWidgetCache model.
 * getCount reports the model's loaded count, while getItemAt reads an items list that is set after
 * reloads. reloadAsync runs a RefreshThread that reloads the model for a category, then sets the
 * items. Reaching the last row once scrolling stops posts a delayed refresh that loads the next
 * page. getView reuses row holders and fills icons from the bitmap cache, from the widget's own
 * assets, or through a deferred ImageLoader task; a view's content description records which
 * preview path it already shows.
 */
package com.veldavel.xwidget_pro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.LocalWidgetCache;
import com.veldavel.xwidget_pro.app.WidgetInfo;
import com.veldavel.xwidget_pro.util.ImageLoader;

import java.io.InputStream;
import java.util.List;

public class LocalWidgetAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	private List items;
	
	protected LocalWidgetCache model;
	/**
	 * Set by reloadAsync and cleared by RefreshDoneRunnable once the reload's first page has been
	 * applied.
	 */
	boolean refreshing;
	
	private FileListListener listener;
	
	protected LayoutInflater inflater;
	
	/**
	 * While this is true, showBitmap sets bitmaps directly; the cross-fade runs only on API 14 and
	 * up with this false.
	 */
	private static boolean fadeDisabled=true;
	private boolean scrolling=false;
	
	public LocalWidgetAdapter(Context context,List items){
		inflater = LayoutInflater.from(context);
		this.items=items;
		model=new LocalWidgetCache();
	}
	/**
	 * Cross-fades over 200 ms from the view's current image, or from the loading drawable when it
	 * has none, to the new bitmap.
	 */
	void showBitmap(ImageView  view, Bitmap bitmap){
		if(Build.VERSION.SDK_INT<14 || fadeDisabled){
			 view.setImageBitmap(bitmap);
			 return;
		}
		Drawable fromDrawable=view.getDrawable();
		if(fromDrawable==null){
			fromDrawable=view.getResources().getDrawable(R.drawable.loading);
		}else { 
			// Transitions built here hold a BitmapDrawable as layer 1, which makes the cast valid.
			// When that layer already holds this bitmap the fade is skipped; otherwise the new
			// fade starts from that last bitmap, so transitions are not nested.
			if(fromDrawable instanceof TransitionDrawable){
				fromDrawable=((TransitionDrawable) fromDrawable).getDrawable(1);
				Bitmap oldBitmap=((BitmapDrawable)fromDrawable).getBitmap();
				if(bitmap.equals(oldBitmap))return;
			}
		}
		
		TransitionDrawable td =new TransitionDrawable( new Drawable[]{fromDrawable,
				new BitmapDrawable(view.getResources(), bitmap) });
		td.setCrossFadeEnabled(true);
		view.setImageDrawable( td );
		
	        td.startTransition( 200 );
	}
	/**
	 * A pending deferred load is cancelled first, since a recycled row may still be waiting for
	 * the previous item's icon.
	 */
	private void loadIcon(ImageView imageView, WidgetInfo info){
		ImageLoader.cancelLoad(imageView);
		String path=info.getPreviewPath();
		// A widget with a context reads preview.jpg, falling back to Icon.png, from its assets and
		// decodes it here. Without a context, the preview file on disk is loaded in the
		// background.
		if(info.context!=null){
			InputStream is=info.openAsset("preview.jpg");
			if(is==null)is=info.openAsset("Icon.png");
			if(is==null){
				imageView.setImageResource(R.drawable.unknown_icon);
				imageView.setBackgroundResource(0);
				return;
			}
			// A content description equal to the path means this view already shows this preview,
			// so the opened stream is just closed; nothing in this branch sets the description.
			if(path.equals(imageView.getContentDescription())){
				closeQuietly(is);
				return;
			}
			try{
				Bitmap icon=BitmapFactory.decodeStream(is);
				showBitmap(imageView, icon);
			}catch(Exception e){
				imageView.setImageResource(R.drawable.unknown_icon);
				imageView.setBackgroundResource(0);
			}finally{
				closeQuietly(is);
			}
		}else{
			if(!XWLib.fileExists(path)){
				imageView.setImageResource(R.drawable.unknown_icon);
				return;
			}
			if(path.equals(imageView.getContentDescription())){
				return;
			}
			// The path is recorded before the load starts, so binding the same path again returns
			// early instead of queuing a second task.
			imageView.setContentDescription(path);
			
			//defer load icons
			ImageLoader.loadFromSourceDelayed(imageView, new IconLoadTask(this,path,imageView), getBaseIndex());
		}
	}
	private static void closeQuietly(InputStream is){
		try{
			is.close();
		}catch(Exception e){
		}
	}
	void dispatchState(boolean refreshing){
		if(listener!=null) 
			listener.onProgress(refreshing, model.getLoadedCount(),model.entryCount());
	}
	
	/**
	 * The listener's loading indicator stays on only while pages remain; the next page is then
	 * fetched after 150 ms through RefreshStartRunnable and refresh.
	 */
	private void loadMore(){
		if(listener!=null){
			listener.setLoading(!model.isAllLoaded());
		}
		if(model.isAllLoaded())return;
		XWLib.mainHandler.postDelayed(new RefreshStartRunnable(this),150);
	}
	
	

	protected View createItemView(){
		View view = inflater.inflate(R.layout.icon_text_layout_large, null);
		((TextView)view.findViewById(R.id.title)).setTextColor(Color.BLACK);
		return view;
	}
	public WidgetInfo getItemAt(int position){
		if(position<0)return null;
		if(position>=getCount())return null;
		if(items==null)return null;
		return (WidgetInfo)items.get(position);
	}
	

	public void reloadAsync(int currentCategory, Runnable onDone){
		refreshing=true;
		new RefreshThread(this,currentCategory,onDone).start();
		
	}
	
	public void setListener(FileListListener listener){
		this.listener=listener;
	}
	public void refresh(Runnable onDone){
		 // When the page arrives, RefreshCallbackRunnable redraws the list, runs onDone, and
		 // reports progress as still refreshing while pages remain.
		 model.loadNextPage(new RefreshCallbackRunnable(this,onDone));
	}
	
	public void setItems(List items){
		this.items = items;
		if(items==null)return;
		reorder(XWLib.localSortType);
	}
	public int getBaseIndex(){
		return 0;
	}
	
	public void reorder(int sortBy){
		// With no items there is nothing to sort, but the list is still told to redraw.
		if(items==null || items.isEmpty()){
			notifyDataSetChanged();
			return;
		}
		// The model receives 2 minus sortBy, so 0 becomes 2, 2 becomes 0 and 1 stays 1.
		model.sortBy(2-sortBy);
		model.loadUpToCurrentPage(new NotifyRunnable(this));
	}

	public List getItems() {
		return items;
	}

	public void deleteItem(int position) {
		if(items==null)return;
		WidgetInfo item=getItemAt(position);
		// Removal goes through the model by folder name, and the items list is not changed here.
		// The rows redraw after the pages already shown reload.
		model.removeFolder(item.folderName);
		model.loadUpToCurrentPage(new ResetRunnable(this));
	}

	public void clearItems() {
		if(items!=null)items.clear();
		items=null;
		
	}
	public boolean isRefreshing() {
		return refreshing;
	}
	
	//-------------Adapter override
	public int getRawCount(){
		return model.entryCount();
	}

	@Override
	public int getCount() {
		return model.getLoadedCount();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		WidgetInfo item=getItemAt(position);
		ItemViews views=null;
		// A new row keeps an ItemViews holder in its tag, so recycled rows skip the findViewById
		// lookups.
		if (convertView == null) {
			views=new ItemViews(this);
			convertView=createItemView();
		    views.icon = (ImageView)convertView.findViewById(R.id.icon);
		    views.nameView = (TextView)convertView.findViewById(R.id.title);
		    views.timeView = (TextView)convertView.findViewById(R.id.info);
		    convertView.setTag(views);
		} else {
		    // Get the ViewHolder back to get fast access to the TextView
		    // and the ImageView.
		    views = (ItemViews)convertView.getTag();
		}
		// When no item exists at the position, the row is returned as it was, possibly still
		// showing what a recycled view last held.
		if(item==null)return convertView;
		// A cached preview is shown at once and its path recorded; otherwise the loading image
		// shows while loadIcon fetches the preview.
		Bitmap image=item.getPreviewImage(XWLib.bitmapCache);
		if(image!=null){
			views.icon.setImageBitmap(image);
			views.icon.setContentDescription(item.getPreviewPath());
		}else {
			views.icon.setImageResource(R.drawable.loading);
			loadIcon(views.icon,item);
		}
		
		views.nameView.setText(item.getDisplayName());
		views.timeView.setText(item.getDescription());
		return convertView;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int type) {
		switch(type){
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			scrolling=true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrolling=true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Only the idle state after a fling or touch scroll acts: the rows are rebound first.
			// The next page is then requested if the last row is visible, pages remain and at
			// least one item is loaded.
			if(scrolling){
				scrolling=false;
				notifyDataSetChanged();
				if(view.getLastVisiblePosition()==view.getCount()-1)
					if(!model.isAllLoaded()&& getCount()>0)
						loadMore();
			}
			break;
		}
		
	}
	
}
