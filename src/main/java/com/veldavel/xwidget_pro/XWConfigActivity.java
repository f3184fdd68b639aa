/*
 * Lets the user choose a skin for one home-screen widget, whose id comes from the launching
 * intent. Skins come from a local grid tab or an online list tab inside a ViewPager, with a
 * sliding menu that filters by category. Picking a local item writes its folder name into the
 * per-widget preferences file "widget"+id, broadcasts an update intent to that widget's provider
 * class, sets RESULT_OK and finishes. Picking an online item opens DownloadWidgetActivity. Helper
 * listener and runnable classes take this activity and share its package-visible and public fields
 * (tabIndex, adapters, header and footer views, widgetId). The package receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.veldavel.xwidget_pro;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldavel.xwidget_pro.adapter.LocalWidgetAdapter;
import com.veldavel.xwidget_pro.adapter.WebWidgetAdapter;
import com.veldavel.xwidget_pro.app.LabeledPair;
import com.veldavel.xwidget_pro.app.LocalWidgetCache;
import com.veldavel.xwidget_pro.app.WidgetInfo;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.app.XWMainActivity;
import com.veldavel.xwidget_pro.editor.XWidgetEditorActivity;
import com.veldavel.xwidget_pro.util.CheckUpdateTask;
import com.veldavel.xwidget_pro.util.FeedItem;
import com.veldavel.xwidget_pro.util.FileUtil;
import com.veldavel.xwidget_pro.util.PagedList;
import com.veldavel.xwidget_pro.util.PrefsHelper;
import com.veldavel.xwidget_pro.util.WebImageView;

import java.io.File;

public class XWConfigActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener {
	ViewPager mainPager;
	GridView localGrid;
	TextView localTab;
	TextView onlineTab;
	EditText searchEdit;
	protected ImageView cursorImage;
	/**
	 * Read from the "selectWidget" extra. When true, neither onCreate nor setResultWidgetId sets a
	 * canceled result, so backing out leaves the result untouched.
	 */
	boolean selectWidget;
	/**
	 * Set to false whenever the user leaves through a local pick, an online download or the back
	 * key.
	 */
	private boolean skipResume = true;
	private long lastBackPressTime = 0;

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent or saved state supplies an id. It
	 * also names the SharedPreferences file "widget"+widgetId that holds this widget's settings.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public String pendingName = null;
	public String pendingFolder = null;
	public int selectedPosition = -1;

	int pendingCount = 0;
	/**
	 * Set by updateOnlineList: true when the fetched list fits in one page, false while more pages
	 * remain.
	 */
	boolean allLoaded = false;
	Thread loaderThread = null;

	public Intent resultIntent = null;

	private boolean initialized = false;

	/**
	 * Starts true so that unregisterPackageReceiver does nothing until registerPackageReceiver has
	 * run. It also keeps a second unregister call from reaching the context.
	 */
	private boolean receiverUnregistered = true;

	Handler handler = new Handler();
	ListView onlineList;
	public WebWidgetAdapter onlineAdapter;
	public View headerView;
	public View spareHeaderView;
	public View footerView;
	private TextView headerText;
	private TextView footerText;
	private TextView counterView;

	/**
	 * Set true by loadPage when an online fetch starts.
	 */
	boolean refreshing;

	/**
	 * Opens a fixed external page through XWLib.openUrl. Its public void (View) signature fits a
	 * layout onClick handler.
	 */
	public void MoreAppClicked(View v) {
		XWLib.openUrl(this,
				"https://play.google.com/store/apps/dev?id=0000000000000000000");
	}

	/* 创建侧滑菜单 */
	SlidingMenu slidingMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets this screen show above the lock screen and dismisses the keyguard, so it can open
		// straight from the home screen.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		XWLib.configScreenOpened = 1;
		XWLib.updateNeeded = true;

        ActionBar actionBar = g();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title_background));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.icon);
        actionBar.setHomeButtonEnabled(true);
        
        // Looks first for the app's own home id, then for the platform one. Whichever is found has
        // its parent's first child, cast to ImageView, given the slide-menu image, a width of 20
        // and no right margin.
        View homeBtn = findViewById(R.id.home); // app icon in action bar
        
        if(homeBtn==null){
        	homeBtn = findViewById(android.R.id.home); // app icon in action bar
        }

        if(homeBtn!=null){
	        View group = (View)homeBtn.getParent();
	        ImageView ibtn = (ImageView)((ViewGroup)group).getChildAt(0);
	        ibtn.setImageResource(R.drawable.slidemenu_button);
	        ibtn.getLayoutParams().width=20;
	        ((ViewGroup.MarginLayoutParams)ibtn.getLayoutParams()).rightMargin=0;

        }else{
        	// Used when no home view can be found in the hierarchy; the action bar API sets the
        	// indicator image instead.
        	actionBar.setHomeAsUpIndicator(R.drawable.slidemenu_button);
        }
        
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			selectWidget = extras.getBoolean("selectWidget");
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		Log.d("XWConfigActivity", "onCreate:appWidgetId=" + widgetId);

		// INVALID_APPWIDGET_ID is 0, so a missing or invalid id ends the activity here, before any
		// layout is set or receiver registered.
		if (widgetId <= 0) {
			closeActivity();
			return;
		} else {
			// Identify the widget.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// A canceled result makes the widget host drop the placement if the user leaves
			// without picking. When selectWidget is true, the result is left as it is.
			if (!selectWidget) {
				// Set the result to CANCELED. This will cause the widget host
				// to cancel
				// out of the widget placement if they press the back button.
				setResult(RESULT_CANCELED, intent);
			}
		}

		// The layout must be set before initSlidingMenu attaches to the activity and before
		// registerForContextMenu looks up R.id.layout.
		setContentView(R.layout.xw_selectwidget_activity);
		XWLib.createAppDirectories();

		this.initSlidingMenu();

		registerForContextMenu(findViewById(R.id.layout));

		this.registerPackageReceiver();

		// FLAG_NEEDS_MENU_KEY is read by reflection. When the field is missing or not accessible,
		// both exceptions are ignored and no flag is added.
		try {
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.class
									.getField("FLAG_NEEDS_MENU_KEY").getInt(
											null));
		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {

		}

		if (!selectWidget) {
			// Set the result to CANCELED. This will cause the widget host to
			// cancel
			// out of the widget placement if they press the back button.
			setResult(RESULT_CANCELED);
		}
		// A quiet check at start-up. The "check update" menu item runs the same task with verbose
		// set to true.
		checkUpdate(false);
	}

	private void checkUpdate(boolean verbose) {
		new CheckUpdateTask(this,verbose).execute();
	}

	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(0); // 设置菜单的位置，左/右/左右。此时在左
        slidingMenu.setTouchModeAbove(0);
        // 设置阴影宽
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        // 设置阴影图片
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        // 设置滑动菜单View的宽度
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置滑动菜单的渐入渐出效果的比例。为0.35f表示到达35%的角度时开始渐入。此为淡入旋出
        slidingMenu.setBehindScrollScale(0.0f);
        // 将滑动菜单附加到Activity上
        slidingMenu.attachToActivity(this, 0);
        // 设置滑动菜单视图
        slidingMenu.setMenu(R.layout.main_slidemenu_layout);
        
        // Four fixed entries. Entry 0 is "all" with -1 as its last value, and the others take
        // items 0, 1 and 2 of the category string array, which must therefore hold at least three
        // items.
        LabeledPair[] categroyList = new LabeledPair[4];
        
        String[] categoryArray = this.getResources().getStringArray(R.array.xwidget_catagary);

        categroyList[0] = new LabeledPair(getString(R.string.category_all), 0, -1);
        categroyList[1] = new LabeledPair(categoryArray[0], 1, 0);
        categroyList[2] = new LabeledPair(categoryArray[1], 3, 2);
        categroyList[3] = new LabeledPair(categoryArray[2], 2, 1);
        
        ListView categoryLV = (ListView) slidingMenu.getMenu().findViewById(R.id.categoryListView);

        // Fill the menu

        HighlightedItemAdapter categoryAdapter = new HighlightedItemAdapter(
                                                                      this, this, 
                                                                      R.layout.simple_list_item_slidemenu, 
                                                                      android.R.id.text1, 
                                                                      categroyList, 
                                                                      categroyList);
        
        // The category adapter is refreshed every time the menu opens, so its highlighted row
        // follows the current selection.
        slidingMenu.setOnOpenListener(new MenuAdapterRefreshListener(this, categoryAdapter));
        
        categoryLV.setAdapter(categoryAdapter);
        categoryLV.setOnItemClickListener(new ConfigItemClickListener(this, categroyList, categoryAdapter));
	}

    
	/**
	 * Does nothing when the view has no layout params yet. A height of 0 becomes 1, so the view is
	 * never set to zero height. WRAP_CONTENT (-2) passes through unchanged, as loadMore and
	 * loadPage use it.
	 */
	public void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = height == 0 ? 1 : height;

		view.setLayoutParams(params);
		view.requestLayout();
	}

	/**
	 * Reads the WidgetInfo at the clicked grid position. An item with a null or empty folderName
	 * is ignored and the activity stays open.
	 */
	protected void onLocalItemPicked(AdapterView parent, View v, int position,
			long id) {
		skipResume = false;
		WidgetInfo info = localAdapter.getItemAt(position);
		String folderName = info.folderName;
		if (folderName == null || "".equals(folderName)) {
			return;
		} else {
			// "createNew" in the per-widget prefs marks the stored folder as a new widget to
			// build.
			PrefsHelper.putString("widget" + widgetId, getApplicationContext(),
					"folderName", folderName);
			PrefsHelper.putBoolean("widget" + widgetId,
					getApplicationContext(), "createNew", true);
			Log.i("XWConfigActivity", "folderName = " + folderName);

			// 发送通知
			Intent broadcastintent = new Intent(
					"com.veldavel.xwidget_pro.XWAction");
			// The receiver is the widget's provider class, resolved below. These extras ask it to
			// update this one widget id.
			broadcastintent.putExtra("com.veldavel.xwidget_pro.NEED_UPDATE_WIDGET",
					true);
			broadcastintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					widgetId);
			broadcastintent.putExtra("onlyCreateDefWidget", false);
			Log.d("XWConfigActivity", "packageContext=" + info.context);
			// A non-null info.context marks a skin from another package. Its package name is
			// stored in the prefs and also sent with the broadcast.
			if (info.context != null) {
				PrefsHelper.putString("widget" + widgetId,
						getApplicationContext(), "packageName",
						info.context.getPackageName());
				broadcastintent.putExtra("packageName",
						info.context.getPackageName());
			}
			// An explicit class name makes the broadcast go only to the provider class that
			// AppWidgetManager reports for widgetId.
			broadcastintent.setClassName(
					this.getApplicationContext(),
					AppWidgetManager.getInstance(getApplicationContext())
							.getAppWidgetInfo(widgetId).provider.getClassName());
			this.getApplicationContext().sendBroadcast(broadcastintent);

			// RESULT_OK carrying the id completes the widget placement for the host.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			closeActivity();

		}
	}

	public void setListAdapter(ListAdapter adapter) {
		this.onlineList.setAdapter(adapter);
	}

	protected void onOnlineItemClicked(ListView l, View v, int position, long id) {
		// Position 0 is the refresh header added in initHeaderFooter, so tapping it forces an
		// online reload.
		if (position == 0) {
			refreshOnlineList(true);
		} else {

			// Adapter index is the list position minus the header count. With one header, position
			// 3 maps to item 2. The "id" extra uses position - 1, which equals that index only
			// while there is exactly one header.
			FeedItem selectedItem = onlineAdapter
					.getWidget(position - getListView().getHeaderViewsCount());
			if (selectedItem == null) {
				return;
			}
			// Rows without a title are ignored, so no download screen opens for them.
			if (selectedItem.getTitle() == null) {
				return;
			}
			Intent intent = new Intent(this, DownloadWidgetActivity.class);
			intent.putExtra("activity", true);
			intent.putExtra("id", position - 1);
			intent.putExtra("title", selectedItem.getTitle());
			intent.putExtra("link", selectedItem.getLink());
			intent.putExtra("img", selectedItem.getImage());
			intent.putExtra("author", selectedItem.getAuthor());
			intent.putExtra("category", selectedItem.getCategory());
			intent.putExtra("updated", selectedItem.getUpdated());
			intent.putExtra("rating", selectedItem.getRating());
			intent.putExtra("size", selectedItem.getSize());
			intent.putExtra("description", selectedItem.getDescription());
			intent.putExtra("downloads", selectedItem.getDownloads());
			
			startActivity(intent);
			skipResume = false;
		}
	}

	/**
	 * Created lazily by showLocalWidgets and reused across category changes.
	 */
	LocalWidgetAdapter localAdapter;

	/**
	 * Stores the category in WidgetManager first, so loadSelectedTab can restore it later. The
	 * adapter and its grid listeners are set up only once. After that, each call clears the items,
	 * shows the progress state in the grid's empty view and reloads asynchronously. updateCounter
	 * runs before the clear, so it still reports the previous counts.
	 */
	public void showLocalWidgets(int categoryId) {
		WidgetManager.setSelectedId(categoryId);

		if (this.localAdapter == null) {
			this.localAdapter = new LocalWidgetAdapter(this, null);
			localAdapter.setListener(new XWConfigAnimationListener(this));
			this.localGrid.setAdapter(this.localAdapter);
			this.localGrid.setOnScrollListener(localAdapter);
		}
		
		this.updateCounter();
		localAdapter.clearItems();
		localGrid.getEmptyView().findViewById(R.id.progress)
				.setVisibility(View.VISIBLE);
		((TextView) localGrid.getEmptyView().findViewById(R.id.text))
				.setText(R.string.LoadingTxt);
		localAdapter.reloadAsync(categoryId, new XWConfigEmptyListTask(this));

	}

	/**
	 * Footer inside the local layout. updateCounter writes "shown/total" into its footer_text.
	 */
	View localFooter;

	/**
	 * Swaps the widget bound to widgetId for another local one. boundWidth and boundHeight are
	 * read before removeWidget and before the prefs are cleared, then written back, so the new
	 * widget keeps the old size.
	 */
	protected void replaceLocalWidget(AdapterView parent, View v, int position,
			long id) {
		WidgetManager widgetManager = WidgetManager
				.bindInstance(getApplicationContext());
		WidgetInfo info = localAdapter.getItemAt(position);
		String folderName = info.folderName;
		if (folderName == null || "".equals(folderName)) {
			return;
		} else {
			int boundWidth = PrefsHelper.getInt("widget" + widgetId,
					getApplicationContext(), "boundWidth", 0);
			int boundHeight = PrefsHelper.getInt("widget" + widgetId,
					getApplicationContext(), "boundHeight", 0);

			// Removes the old widget before its prefs file is wiped, while the old settings can
			// still be read.
			widgetManager.removeWidget(widgetId);
			// 清空Prefs配置
			getApplicationContext().getSharedPreferences("widget" + widgetId,
					MODE_PRIVATE).edit().clear().commit();
			PrefsHelper.putString("widget" + widgetId, getApplicationContext(),
					"folderName", folderName);
			PrefsHelper.putBoolean("widget" + widgetId,
					getApplicationContext(), "createNew", true);
			PrefsHelper.putInt("widget" + widgetId, getApplicationContext(),
					"boundWidth", boundWidth);
			PrefsHelper.putInt("widget" + widgetId, getApplicationContext(),
					"boundHeight", boundHeight);
			// Marks hotspot detection as already done for the replacement widget.
			PrefsHelper.putBoolean("widget" + widgetId,
					getApplicationContext(), "isHotspotsInited", true);// 设置区域判断已初始化
			// finish() does not stop this method. The broadcast below is still built and sent
			// after the activity is marked to finish.
			closeActivity();

			Intent broadcastintent = new Intent(
					"com.veldavel.xwidget_pro.XWAction");
			broadcastintent.putExtra("com.veldavel.xwidget_pro.NEED_UPDATE_WIDGET",
					true);
			broadcastintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					widgetId);
			broadcastintent.putExtra("onlyCreateDefWidget", false);
			// The prefs were cleared above, so packageName is absent afterwards unless it is
			// written here.
			if (info.context != null) {
				PrefsHelper.putString("widget" + widgetId,
						getApplicationContext(), "packageName",
						info.context.getPackageName());
				broadcastintent.putExtra("packageName",
						info.context.getPackageName());
			}
			broadcastintent.setClassName(
					this.getApplicationContext(),
					AppWidgetManager.getInstance(getApplicationContext())
							.getAppWidgetInfo(widgetId).provider.getClassName());
			this.getApplicationContext().sendBroadcast(broadcastintent);
		}

	}

	/**
	 * Despite its name, this sets RESULT_CANCELED (carrying the id), and only when selectWidget is
	 * false. The back key uses it before closing.
	 */
	public void setResultWidgetId(int widgetId) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		if (!selectWidget)
			setResult(RESULT_CANCELED, resultValue);
	}

	@Override
	public void finish() {
		Log.d("XWConfigActivity", "finish");
		super.finish();
	}

	/**
	 * Builds the pager, its two tabs and both lists. It must finish before the counters and lists
	 * are used: it ends with initHeaderFooter, which needs onlineList to exist and which starts
	 * loading the local tab.
	 */
	@Override
	public void i() {
		super.i();

		counterView = (TextView) this.findViewById(R.id.counterView);

		mainPager = (ViewPager) findViewById(R.id.mainViewPager);

		cursorImage = (ImageView) this.findViewById(R.id.img_cursor);
		localTab = (TextView) this.findViewById(R.id.text_local);
		onlineTab = (TextView) this.findViewById(R.id.text_online);
		this.findViewById(R.id.pagerTabLayout).setOnTouchListener(
				new TabTouchListener(this));
		
		TabClickListener tabClickListener = new TabClickListener(this);
		localTab.setOnClickListener(tabClickListener);
		onlineTab.setOnClickListener(tabClickListener);

		ColorDrawable divider = new ColorDrawable(getResources().getColor(
				R.color.gray_line));
		// The online list is created in code, not in a layout. ConfigPagerAdapter places it in the
		// pager together with the inflated local layout.
		onlineList = new ListView(this);
		onlineList.setHeaderDividersEnabled(false);
		onlineList.setBackgroundResource(R.color.silver_background);
		onlineList.setDivider(divider);
		onlineList.setDividerHeight(1);
		onlineList.setOnItemClickListener(new ListItemClickListener(this));
		// Both lists send long clicks to this activity. onItemLongClick tells them apart by
		// comparing the parent with onlineList.
		onlineList.setOnItemLongClickListener(this);

		ViewGroup localLayout = (ViewGroup)getLayoutInflater().inflate(
				R.layout.local_widget_layout_v2, null);
		localGrid = (GridView) localLayout.findViewById(R.id.grid_template);
		// showLocalWidgets uses this empty view to show the spinner and loading text while the
		// grid has no items.
		localGrid.setEmptyView(localLayout.findViewById(R.id.empty));
		localFooter = localLayout.findViewById(R.id.footer_loading);
		
		localGrid.setBackgroundResource(R.color.silver_white_background);
		localGrid.setOnItemLongClickListener(this);

		localGrid.setOnItemClickListener(new WidgetItemClickListener(this));

		searchEdit = (EditText) this.findViewById(R.id.searchEdit);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

		View searchBtn = this.findViewById(R.id.search_btn);

		searchBtn.setOnClickListener(new ToggleViewClickListener(this));

		// Set adapter swip view control
		mainPager.setAdapter(new ConfigPagerAdapter(this, localLayout,
				searchBtn));
		mainPager.setOnPageChangeListener(new XWConfigPageChangeListener(this, searchBtn));

		this.initHeaderFooter();

	}

	public void imageMenuClicked(View v) {
		this.openContextMenu(findViewById(R.id.layout));
	}

	public void loadSelectedTab() {
		this.showLocalWidgets(WidgetManager.getSelectedId());
	}

	/**
	 * Hides both the inner layout and the footer itself, so neither the progress row nor its text
	 * remains visible.
	 */
	protected void hideFooter() {
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Collapses the header to 1 pixel and hides its progress bar and content, so the list starts
	 * at its first item.
	 */
	protected void hideHeader() {
		this.setViewHeight(headerView, 1);
		headerView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		headerView.findViewById(R.id.layout).setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);
	}

	void updateOnlineList(PagedList list) {
		// A null list, or one whose visible end is 0 or less, leaves the current list on screen.
		if (list == null) {
			return;
		}
		if (list.getVisibleEnd() <= 0) {
			return;
		}
	
		onlineAdapter.setWidgetList(list);
		// Re-sorts every new list by the current online sort type before it is shown.
		onlineAdapter.getWidgetList().sortBy(XWLib.onlineSortType);
		onlineAdapter.notifyDataSetChanged();
		// More items than one page means more remain to show. For example, with a page size of 20
		// and 45 items, the footer stays visible and allLoaded is false. With 20 items or fewer,
		// the footer is hidden and allLoaded is true.
		if (list.size() > list.getPageSize()) {
			allLoaded = false;
			footerView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			Log.d("XWConfigActivity", "show footer layout");
			footerView.setVisibility(View.VISIBLE);
		} else {
			hideFooter();
			allLoaded = true;
		}
		
		this.updateCounter();

	}
	
	/**
	 * tabIndex 0 counts the local adapter, 1 the online adapter. It returns early when the active
	 * tab's source is not ready. For example, 12 items shown out of 30 sets the counter to "30",
	 * the local footer to "12/30" and the online footer to the loading text plus "(12/30)".
	 * localFooter and footerText must already exist.
	 */
	final void updateCounter(){
		if (counterView == null)
			return;
		if(tabIndex==0 && localAdapter==null){
			return;
		}
		
		if(tabIndex==1 && (onlineAdapter==null ||  onlineAdapter.getWidgetList()==null)){
			return;
		}
		
		int count = tabIndex==0?localAdapter.getCount():onlineAdapter.getCount();
		int total = tabIndex==0?localAdapter.getRawCount():onlineAdapter.getWidgetList().size();
		
		counterView.setText(""+total);
		((TextView) localFooter.findViewById(R.id.footer_text)).setText(count+"/"+total);
		footerText.setText(getString(R.string.LoadingTxt)+"("+count+"/"+total+")");
	}

	// Shows the footer progress and loads the next online page shortly after
	final void loadMore() {
		footerView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		this.setViewHeight(footerView, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Runs the load 200 ms later on the UI thread, through the handler created with this
		// activity.
		handler.postDelayed(new ConfigLoadDoneRunnable(this), 200);
	}

	public void closeActivity() {
		XWConfigActivity.this.finish();
	}

	/**
	 * Returns at once while the adapter is still loading, so fetches never overlap. Otherwise it
	 * shows the header spinner with "refreshing", hides the footer, and passes the two runnables
	 * the adapter uses to finish the load.
	 */
	void loadPage(boolean forceUpdate,
			int pageNo) {
		if(onlineAdapter.isLoading()){
			return;
		}
		refreshing = true;

		headerView.setVisibility(View.VISIBLE);
		headerView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
		headerView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		headerText.setText(R.string.refreshing);
		this.hideFooter();
		this.setViewHeight(headerView, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		onlineAdapter.loadPage(forceUpdate, pageNo,
				new ConfigDownloadRunnable(this), new ConfigRefreshRunnable(this));
	}

	void refreshOnlineList(boolean forceUpdate) {
		// Reloads the page WidgetManager last recorded as loaded, rather than always the first
		// page.
		loadPage(forceUpdate, WidgetManager.getLastLoadId());
	}

	private void refreshOnline() {
		this.refreshOnlineList(false);
	}
	
	@Override
	protected void onDestroy() {
		Log.i("XWConfigActivity", "onDestroy =====================");
		// Releases the receivers registered on the application context, which would otherwise
		// outlive this activity.
		unregisterPackageReceiver();
		WidgetManager.getInstance().clearCache();
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		// Long clicks on the online list are consumed with no action.
		if (parent == this.onlineList) {
			return true;
		}
		WidgetInfo info = localAdapter.getItemAt(position);
		String folderName = info.folderName;
		if (folderName == null || "".equals(folderName)) {
			return true;
		} else {
			// Offers deletion only for items that have a folder. The runnable is given the
			// position so it can remove that row once the delete is confirmed.
			XWMainActivity.showDeleteDialog(this, info,
					new ListItemRemoveRunnable(this, position));
		}
		// Returning true consumes the long click, so the item's normal click does not also fire.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back first closes an open search box. Only a second back sets the canceled result
			// and finishes.
			if(this.hideSearchBox())
				return true;
			else{
				skipResume = false;
				setResultWidgetId(widgetId);
				closeActivity();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Opens the "more" menu through the menu saved in onCreateOptionsMenu.
			optionsMenu.performIdentifierAction(R.id.action_more, 0);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void initHeaderFooter() {

		// spareHeaderView is inflated from the same layout as headerView but is not added to the
		// list here.
		headerView = getLayoutInflater().inflate(R.layout.webwidgetlist_header,
				null);
		footerView = getLayoutInflater().inflate(R.layout.webwidgetlist_footer,
				null);
		spareHeaderView = getLayoutInflater().inflate(
				R.layout.webwidgetlist_header, null);
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		footerView.setOnClickListener(new XWConfigUpdateListener(this));
		this.footerText = (TextView) this.footerView.findViewById(R.id.text1);
		this.headerText = (TextView) this.headerView
				.findViewById(R.id.textView2);

		this.getListView().setOnScrollListener(new ConfigScrollListener(this));

		// The header and footer are added before setListAdapter below, because older ListView
		// versions reject addHeaderView after an adapter is set.
		getListView().addHeaderView(headerView);
		getListView().addFooterView(footerView);

		onlineAdapter = new WebWidgetAdapter(this);
		setListAdapter(onlineAdapter);
		// Creating the online adapter also starts the first local load, for the category saved in
		// WidgetManager.
		this.loadSelectedTab();
	}

	public ListView getListView() {
		return this.onlineList;
	}

	Menu optionsMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);
		// These three items are always hidden, and onPrepareOptionsMenu hides the ad-banner item
		// again.
		menu.findItem(R.id.action_disable_adbanners_menu).setVisible(false);
		menu.findItem(R.id.action_enaled_log).setVisible(false);
		menu.findItem(R.id.action_disable_widgets_menu).setVisible(false);
		optionsMenu = menu;
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu == null) {
			return false;
		}

		// "Clear cache" applies only to the online tab (tabIndex 1).
		menu.findItem(R.id.action_clear_cache).setVisible(tabIndex==1);

		if (tabIndex == 0) {
			// Local sort values are 0 (modify time) and 2 (title), as set in
			// onOptionsItemSelected.
			menu.findItem(R.id.local_sort_modify_time).setChecked(
					XWLib.localSortType == 0);
			menu.findItem(R.id.local_sort_title).setChecked(
					XWLib.localSortType == 2);

			menu.findItem(R.id.action_local_sort).setVisible(true);
			menu.findItem(R.id.action_online_sort).setVisible(false);
		} else {
			// Online sort values run 0 to 3. The rating and "show all" items are kept hidden but
			// still checked to match.
			menu.findItem(R.id.online_sort_modify_time).setChecked(
					XWLib.onlineSortType == 0);
			menu.findItem(R.id.online_sort_title).setChecked(
					XWLib.onlineSortType == 1);
			menu.findItem(R.id.online_sort_download).setChecked(
					XWLib.onlineSortType == 2);
			MenuItem rating = menu.findItem(R.id.online_sort_rating);
			rating.setChecked(XWLib.onlineSortType == 3);
			rating.setVisible(false);

			MenuItem showAllWidget = menu.findItem(R.id.show_all_widgets);
			showAllWidget.setChecked(XWLib.onlineSortType != 3);
			showAllWidget.setVisible(false);

			menu.findItem(R.id.action_local_sort).setVisible(false);
			menu.findItem(R.id.action_online_sort).setVisible(true);
		}

		menu.findItem(R.id.action_disable_widgets_menu).setChecked(
				XWLib.widgetMenuDisabled);

		// 显示隐藏广告
		MenuItem diableAdBanner = menu.findItem(R.id.action_disable_adbanners_menu);
		diableAdBanner.setChecked(XWLib.adBannerDisabled);
		diableAdBanner.setVisible(false);

		// 是否开启Log
		menu.findItem(R.id.action_enaled_log).setChecked(XWLib.logEnabled);
		menu.findItem(R.id.action_use_local_lang).setChecked(
				XWLib.useLocalLang);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;

		int itemId = item.getItemId();
		// Starts at 2 so local_sort_title yields 2 and local_sort_modify_time yields 0. The value
		// is persisted and applied only when it differs from the current one.
		int sortType = 2;
		switch (itemId) {
		case android.R.id.home:
			slidingMenu.toggle();
			return true;
		case R.id.local_sort_modify_time:
		case R.id.local_sort_title:
			if (itemId != R.id.local_sort_title) {
				sortType = 0;
			}
			if (XWLib.localSortType != sortType) {
				XWLib.localSortType = sortType;
				PrefsHelper.putInt(getApplicationContext(),
						"localWidgetListSortType", XWLib.localSortType);

				localAdapter.reorder(XWLib.localSortType);
			}
			break;
		case R.id.online_sort_modify_time:
		// "Show all widgets" resets the online sort to modify time (0).
		case R.id.show_all_widgets:
			setOnlineSortType(0);
			break;
		case R.id.online_sort_title:
			setOnlineSortType(1);
			break;
		case R.id.online_sort_download:
			setOnlineSortType(2);
			break;
		case R.id.online_sort_rating:
			setOnlineSortType(3);
			break;
		case R.id.action_local_sort:
		case R.id.action_online_sort:
		case R.id.action_more:
			// Re-runs onPrepareOptionsMenu so the check marks match the current sort before the
			// submenu shows.
			onPrepareOptionsMenu(optionsMenu);
			break;
		case R.id.action_check_update:
			checkUpdate(true);
			break;
		case R.id.action_refresh:
			if (this.tabIndex == 0) {
				// The local tab reloads once the cache is cleared in the background. The online
				// tab forces a fresh download.
				LocalWidgetCache.clearCacheAsync(new ConfigReloadRunnable(this));
			} else if (this.tabIndex == 1) {
				refreshOnlineList(true);
			}

			break;
		case R.id.action_clear_cache: {
			// An empty list is shown before the files are deleted, so rows never point at removed
			// images.
			PagedList list = new PagedList();
			onlineAdapter.setWidgetList(list);
			onlineAdapter.notifyDataSetChanged();
			String configPath = "";
			// Cache files exist only on mounted external storage. The steps delete widgets.xml,
			// the imgs folder and every .xwp file under XWidget/Cache.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				configPath = Environment.getExternalStorageDirectory()
						.getPath() + "/XWidget/Cache/widgets.xml";
				File file = new File(configPath);
				if (file.exists()) {
					file.delete();
				}

				configPath = Environment.getExternalStorageDirectory()
						.getPath() + "/XWidget/Cache/imgs/";
				File imgsPath = new File(configPath);
				if (imgsPath.exists()) {
					FileUtil.deleteDirectory(imgsPath);
				}
				
				configPath = Environment.getExternalStorageDirectory()
						.getPath() + "/XWidget/Cache/";
				File widgetsPath = new File(configPath);
				if (widgetsPath.exists()) {
					FileUtil.deleteFilesByExtension(widgetsPath,".xwp");
				}
			}

			// A non-forced reload after the clear, followed by clearing the in-memory image cache.
			refreshOnline();

			WebImageView.clearCache();
			break;
		}
		case R.id.action_enaled_log:
			XWLib.logEnabled = !XWLib.logEnabled;
			PrefsHelper.putBoolean(getApplicationContext(), "isEnabledLog",
					XWLib.logEnabled);
			break;
		case R.id.action_disable_adbanners_menu:
			XWLib.adBannerDisabled = !XWLib.adBannerDisabled;
			PrefsHelper.putBoolean(getApplicationContext(),
					"isDisableAdBanner", XWLib.adBannerDisabled);
			break;
		case R.id.action_open_editor:
			intent = new Intent(this, XWidgetEditorActivity.class);
			startActivity(intent);
			return true;
		case R.id.action_about:
			intent = new Intent(getApplicationContext(),
					XWAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.action_exit:
			this.closeActivity();
			break;
		case R.id.action_use_local_lang:
			XWLib.useLocalLang = !XWLib.useLocalLang;
			PrefsHelper.putBoolean(getApplicationContext(),
					"isUseLocalLang", XWLib.useLocalLang);
			// Every widget is refreshed so the language change appears at once. The alert is shown
			// only when local language is turned on.
			WidgetManager.bindInstance(getApplicationContext())
					.refreshAll();

			if (XWLib.useLocalLang) {
				XWLib.showMessageDialog(XWConfigActivity.this,
						getString(R.string.use_local_lang_alert));
			}
			break;
		case R.id.action_info:
			intent = new Intent(getApplicationContext(),
					XWInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

		// Most cases end here and pass the item to the superclass. The home and editor cases
		// return true directly.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing when the type is unchanged. Otherwise the type is persisted, and a loaded list
	 * is re-sorted and redrawn.
	 */
	private void setOnlineSortType(int onlineSortType) {
		if (XWLib.onlineSortType != onlineSortType) {
			XWLib.onlineSortType = onlineSortType;
			PrefsHelper.putInt(getApplicationContext(),
					"onlineWidgetListSortType", XWLib.onlineSortType);
			if (onlineAdapter != null && onlineAdapter.getWidgetList()!=null) {
				onlineAdapter.getWidgetList().sortBy(onlineSortType);
				onlineAdapter.notifyDataSetChanged();
			}
		}
	}

	public void registerPackageReceiver() {
		// 注册广播接受者
		IntentFilter filter = new IntentFilter(
				"com.veldavel.xwidget_pro.widgetInstallComplete");
		filter.addAction("com.veldavel.xwidget_pro.reloadWidget");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_CHANGED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");

		// One receiver is registered under two filters on the application context. A single
		// unregisterReceiver call removes both registrations.
		packageReceiver = new PackageChangeReceiver(this);
		this.getApplicationContext().registerReceiver(packageReceiver, filter);
		// Package broadcasts carry a "package:" URI, so only a filter with that scheme gets them.
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addDataScheme("package");
		this.getApplicationContext().registerReceiver(packageReceiver, packageFilter);
		receiverUnregistered = false;
	}

	public void unregisterPackageReceiver() {
		if (receiverUnregistered)
			return;

		// The flag is set before the call, and any exception from unregisterReceiver is swallowed,
		// so onDestroy continues.
		receiverUnregistered = true;
		try {
			this.getApplicationContext().unregisterReceiver(packageReceiver);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver packageReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("XWConfigActivity", "onResume =====================");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Falls back to the current widgetId when the bundle has no id. The tab index is restored
		// before the superclass restores view state.
		widgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
		Log.i("XWConfigActivity", "onRestoreInstanceState =====================" + widgetId);
		this.tabIndex = savedInstanceState.getInt("index");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 0 is the local tab and 1 the online tab. It drives updateCounter, the menu contents and the
	 * refresh action.
	 */
	int tabIndex;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("XWConfigActivity", "onSaveInstanceState =====================");
		// Saves the widget id and tab so a recreated activity keeps the same target widget.
		outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		outState.putInt("index", tabIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("XWConfigActivity", "onRestart =====================");
	}

	@Override
	protected void onStop() {
		Log.i("XWConfigActivity", "onStop =====================");
		super.onStop();
	}
	
	/**
	 * Returns true only when it actually hid the search box, which lets the back key stop there.
	 */
	public boolean hideSearchBox(){
		if(this.searchEdit.getVisibility()==View.VISIBLE){
			this.searchEdit.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
