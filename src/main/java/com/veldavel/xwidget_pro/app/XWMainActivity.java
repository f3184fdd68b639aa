/*
 * Runs the app's main screen: a two-page pager holding a list of online widgets and a grid of
 * local widgets, plus a left sliding category menu and an options menu. Online data flows from
 * refreshList into the adapter's loadPage, and the loaded page comes back through
 * setDownloadedList, which sorts it, updates the counters and decides whether the load-more footer
 * shows. Local widgets load through loadLocalWidgets, which creates the grid adapter on first use
 * and reloads it asynchronously for the chosen tab type. tabIndex (0 online, 1 local) drives
 * updateCounter, the refresh action and onPrepareOptionsMenu, and it is kept across recreation in
 * the saved state. initViews builds the list and pager and then calls initHeaderFooter, while the
 * install receiver registered in onCreate is unregistered once in onDestroy.
 */
package com.veldavel.xwidget_pro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldavel.xwidget_pro.BaseActivity;
import com.veldavel.xwidget_pro.DownloadWidgetActivity;
import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWAboutActivity;
import com.veldavel.xwidget_pro.XWInfoActivity;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.adapter.LocalWidgetAdapter;
import com.veldavel.xwidget_pro.adapter.WebWidgetAdapter;
import com.veldavel.xwidget_pro.editor.XWidgetEditorActivity;
import com.veldavel.xwidget_pro.util.CheckUpdateTask;
import com.veldavel.xwidget_pro.util.FeedItem;
import com.veldavel.xwidget_pro.util.FileUtil;
import com.veldavel.xwidget_pro.util.PagedList;
import com.veldavel.xwidget_pro.util.PrefsHelper;
import com.veldavel.xwidget_pro.util.WebImageView;

import java.io.File;
import java.lang.reflect.Field;

public class XWMainActivity extends BaseActivity implements AdapterView.OnItemLongClickListener
{
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
	 * against it.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Created in initHeaderFooter, so code that can run earlier (updateCounter, setOnlineSortType)
	 * checks it for null.
	 */
	public WebWidgetAdapter onlineAdapter;
	public String pendingTitle = null;
	public String pendingName = null;
 
	private TextView footerText;
	
	/**
	 * First header row of onlineList, so it occupies list position 0; onItemClicked treats a tap
	 * on it as a refresh request.
	 */
	public View headerView;
	public View spareHeaderView ;
	/**
	 * Load-more row at the end of onlineList; setDownloadedList shows it and hideFooter hides it.
	 */
	public View footerView;
	/**
	 * appWidgetId extra from the launching intent; 0 when absent, which makes initHeaderFooter
	 * start an online refresh instead of switching to page 1.
	 */
	private int widgetId;
	/**
	 * One receiver instance registered under two filters in registerInstallReceiver.
	 */
	private BroadcastReceiver installReceiver;

	boolean refreshing;
	
	public int selectedPosition = -1;
	
	int pendingCount = 0;
	/**
	 * Becomes true when the last delivered list fits in one page, and false when it spans more.
	 */
	boolean allLoaded = false;
	Thread loaderThread = null;
	/**
	 * Guards unregisterInstallReceiver so a second call does not unregister again; Android throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private boolean receiverUnregistered=false;
	boolean ready = true;
	int pendingIndex = 0;
	private TextView counterView;
	TextView localTab;
	TextView onlineTab;
	ViewPager mainPager;
	EditText searchEdit;
	protected Menu optionsMenu;
	SlidingMenu slidingMenu = null;
	ListView onlineList;
	GridView localGrid;
	LocalWidgetAdapter localAdapter;
	View localFooter;
	/**
	 * 0 while the online page is current and 1 for the local page; restored from the saved state
	 * under "index".
	 */
	int	tabIndex ;
	/**
	 * Bound to the thread that constructs the activity; showProgressFooter posts its delayed task
	 * here.
	 */
	Handler handler = new Handler();
	private boolean skipResume = true;
	protected ImageView cursorImage;
	/**
	 * Static so any activity can ask to delete a widget: OK runs ConfirmClickListener with the
	 * item and the refresh runnable, and Cancel only dismisses. The title wraps the display name
	 * in quotes followed by a question mark.
	 */
	public static void showDeleteDialog(final Activity activity, final WidgetInfo item,
			final Runnable refreshListRunnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(activity.getResources().getString(
				R.string.comfireDeleteWidget)
				+ " "
				+ "\""
				+ item.getDisplayName()
				+ '"'
				+ "?");
		// Only items with a context get the extra message, which passes the package name and, as a
		// string, how many widgets WidgetManager counts for that package, for example "3".
		if (item.context != null) {
			builder.setMessage(activity.getString(
					R.string.comfireDeleteWidgetMsg, item.context.getPackageName(),
					"" + WidgetManager.getInstance().countPackageWidgets(
							item.context.getPackageName())));
		}
		builder.setPositiveButton(activity.getResources().getString(
				R.string.OK), new ConfirmClickListener(item,
				refreshListRunnable));
		builder.setNegativeButton(activity.getResources().getString(
				R.string.Cancel), new DismissClickListener());
		builder.create().show();
	}

	/**
	 * Shows a loaded page of online widgets.
	 * 
	 * @param result
	 *            loaded list; null or empty results are ignored
	 */
	void setDownloadedList(PagedList result) {
		// A null list or one with no visible items returns before the adapter is touched, so the
		// list already on screen stays.
		if (result == null) {
			return;
		} else if (result.getVisibleEnd() <= 0) {
			return;
		}

		onlineAdapter.setWidgetList(result);

		// Sorting with the global online sort type keeps a newly loaded list in the order the user
		// last picked.
		onlineAdapter.getWidgetList().sortBy(XWLib.onlineSortType);
		onlineAdapter.notifyDataSetChanged();
		
		updateCounter();
		// A list holding more than one page shows the footer; otherwise it is hidden. allLoaded is
		// set here to match.
		if (result.size() > result.getPageSize()) {
			// For example, a page size of 20 with 35 items keeps the footer and loading enabled,
			// while 20 items hide it and mark everything loaded.
			allLoaded = false;
			footerView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
		} else {
			hideFooter();
			allLoaded = true;
		}
	}

	
	

	 
	/**
	 * Returns at once while the adapter is still loading, so two loads never overlap. Otherwise it
	 * shows the header with its progress bar and refreshing text, hides the footer and asks the
	 * adapter for the page, which reports back through the two runnables built around this
	 * activity.
	 */
	void refreshList(boolean refreshDB, int loadId) {
		if (onlineAdapter.isLoading()) {
			return;
		}
		refreshing = true;
		headerView.setVisibility(View.VISIBLE);
		headerView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
		headerView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		headerText.setText(R.string.refreshing);
		hideFooter();
		// -2 is WRAP_CONTENT, which undoes the 1-pixel height that hideHeader leaves on the
		// header.
		setViewHeight(headerView, -2);
		updateCounter();
		onlineAdapter.loadPage(refreshDB, loadId, new DownloadResultRunnable(
				this), new UpdateRunnable(this));
	}

	/**
	 * Reloads starting from the last load id WidgetManager remembers.
	 */
	private void refresh(boolean refreshDB) {
		int loadId = WidgetManager.getLastLoadId();
		refreshList(refreshDB, loadId);
	}

	/**
	 * The menu's update check passes true; the check run at startup passes false.
	 */
	private void checkUpdate(boolean forceUpdate) {
		new CheckUpdateTask(this, forceUpdate).execute();
	}

	
	private TextView headerText;

	/**
	 * The position counts header rows, so the header count is subtracted to reach the adapter
	 * index; with one header, list position 3 reads adapter item 2. Items that are missing or have
	 * no title open nothing. Otherwise every field of the item is copied into extras for
	 * DownloadWidgetActivity.
	 */
	private void openWidgetDetail(int position) {
		FeedItem item = onlineAdapter.getWidget(position
				- getListView().getHeaderViewsCount());
		if (item == null) {
			return;
		}
		if(item.getTitle()==null){
			return;
		}
		Intent intent = new Intent(this, DownloadWidgetActivity.class);
		// Position minus one equals the adapter index only while exactly one header is attached.
		intent.putExtra("id", position - 1);
		intent.putExtra("title", item.getTitle());
		intent.putExtra("link", item.getLink());
		intent.putExtra("img", item.getImage());
		intent.putExtra("author", item.getAuthor());
		intent.putExtra("category", item.getCategory());
		intent.putExtra("updated", item.getUpdated());
		intent.putExtra("rating", item.getRating());
		intent.putExtra("size", item.getSize());
		intent.putExtra("description", item.getDescription());
		intent.putExtra("downloads", item.getDownloads());
		startActivity(intent);
		skipResume = false;
	}

	/**
	 * Does nothing when the value is unchanged. Otherwise it stores the new value globally,
	 * persists it under "onlineWidgetListSortType" and re-sorts the current list in place. The
	 * menu uses 0 for modify time, 1 for title, 2 for downloads and 3 for rating.
	 */
	private void setOnlineSortType(int newValue) {
		if (XWLib.onlineSortType != newValue) {
			XWLib.onlineSortType = newValue;
			PrefsHelper.putInt(getApplicationContext(), "onlineWidgetListSortType",
					XWLib.onlineSortType);
			// The preference is saved even when the adapter does not exist yet, so the first list
			// loaded later is sorted by it.
			if(onlineAdapter==null){
				return;
			}
			if (onlineAdapter.getWidgetList() != null) {
				onlineAdapter.getWidgetList().sortBy(newValue);
				onlineAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Header and footer are added before setListAdapter because older ListView versions reject
	 * addHeaderView once an adapter is set.
	 */
	private void initHeaderFooter() {
		headerView = getLayoutInflater().inflate(
				R.layout.webwidgetlist_header, null);
		footerView = getLayoutInflater().inflate(
				R.layout.webwidgetlist_footer, null);

		spareHeaderView = getLayoutInflater().inflate(
				R.layout.webwidgetlist_header, null);
		// The footer content starts hidden, so no load-more row shows until a list spanning more
		// than one page arrives.
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		footerView.setOnClickListener(new LoadMoreClickListener(this));
		footerText = (TextView) footerView.findViewById(R.id.text1);
		headerText = (TextView) headerView.findViewById(R.id.textView2);
		getListView().setOnScrollListener(new EndlessScrollListener(this));
		getListView().addHeaderView(headerView);
		getListView().addFooterView(footerView);
		onlineAdapter = new WebWidgetAdapter(this);
		setListAdapter(onlineAdapter);
		widgetId = getIntent().getIntExtra("appWidgetId", 0);
		if (widgetId == 0) {
			refreshOnline();
		} else {
			mainPager.setCurrentItem(1);
		}
	}

	/**
	 * Uses the whole window as the sliding content and a non-scrolling menu behind it. The menu
	 * holds four category entries: an "all" entry with -1 for both of its numbers, and the first
	 * three strings of the category array. The array must hold at least three strings or the
	 * indexing below throws.
	 */
	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setBehindScrollScale(0.0f);
		slidingMenu.attachToActivity(this,
				SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setMenu(R.layout.main_slidemenu_layout);

		LabeledPair fromArray[] = new LabeledPair[4];
		String categoryArray[] = getResources().getStringArray(
				R.array.xwidget_catagary);
		fromArray[0] = new LabeledPair(getString(R.string.category_all), -1,
				-1);
		fromArray[1] = new LabeledPair(categoryArray[0], 1, 0);
		fromArray[2] = new LabeledPair(categoryArray[1], 3, 2);
		fromArray[3] = new LabeledPair(categoryArray[2], 2, 1);

		ListView listView = (ListView) slidingMenu.getMenu().findViewById(
				R.id.categoryListView);
		// The same array is passed as both data arguments; the open listener and the click
		// listener share this adapter so they act on the same entries.
		WidgetListAdapter categoryAdapter = new WidgetListAdapter(this, this,
				R.layout.simple_list_item_slidemenu, android.R.id.text1,
				fromArray, fromArray);
		slidingMenu.setOnOpenListener(new MenuOpenedRefresher(this,
				categoryAdapter));

		listView.setAdapter(categoryAdapter);
		listView.setOnItemClickListener(new MenuItemClickListener(this,
				fromArray, categoryAdapter));
	}

	/**
	 * Shows the footer's progress bar and gives the footer its natural height back. The load
	 * itself is left to ProgressLoadTask, which the handler runs 100 ms later.
	 */
	final void showProgressFooter() {
		footerView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		setViewHeight(footerView, -2);
		handler.postDelayed(new ProgressLoadTask(this), 100);
	}

	/**
	 * Returns early while the counter view or the current tab's data is missing. The counter shows
	 * the raw total, and both footers show shown/total; for example, an adapter count of 4 against
	 * 30 raw items gives "4/30". Both footers are written whichever tab is current.
	 */
	final void updateCounter() {
		if(counterView==null){
			return;
		}
		if(tabIndex==1&&localAdapter==null){
			return;
		}
		if(tabIndex==0&&(onlineAdapter==null||onlineAdapter.getWidgetList()==null)){
			return;
		}
		int size = tabIndex==1?localAdapter.getCount(): onlineAdapter.getCount();
		int rawSize = tabIndex==1?localAdapter.getRawCount():onlineAdapter.getWidgetList().size();
		counterView.setText(rawSize+"");
		TextView tl = (TextView) localFooter.findViewById(R.id.footer_text);
		tl.setText(size + "/" + rawSize);
		footerText.setText(getString(R.string.LoadingTxt) + "(" + size + "/"
				+ rawSize + ")");
	}

	private void refreshOnline() {
		refresh(true);
	}

	public void MoreAppClicked(View v) {
		XWLib.openUrl(
				this,
				"https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
	}

	/**
	 * Does nothing for a view that has no layout params yet. A height of 0 becomes 1 pixel, so
	 * setViewHeight(v, 0) and setViewHeight(v, 1) have the same effect.
	 */
	public void setViewHeight(View view, int newValue) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			return;
		}
		layoutParams.height = newValue != 0 ? newValue : 1;
		view.setLayoutParams(layoutParams);
	}

	public void setListAdapter(ListAdapter adapter) {
		onlineList.setAdapter(adapter);
		onlineList.setTextFilterEnabled(true);
	}

	/**
	 * Only handles onlineList: position 0 is the header and triggers a refresh, and any other
	 * position opens the widget detail.
	 */
	protected void onItemClicked(ListView list, View view, int position, long id) {
		if (list == onlineList) {
			if (position == 0) {
				refresh(true);
				return;
			}
			openWidgetDetail(position);
		}
	}

	/**
	 * Items without a folder name get no menu. Packaged items (with a context) offer only delete,
	 * at index 0. Folder items offer delete at 0 and edit at 1. WidgetDialogListener receives the
	 * item, its position and its folder to act on the chosen index.
	 */
	protected void showItemMenu(final int position) {
		WidgetInfo item = localAdapter.getItemAt(position);
		if (item == null)
			return;
		String folder = item.folderName;
		if (folder == null || "".equals(folder))
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(item.getDisplayName());

		// Packaged widgets can only be deleted, folder widgets can also be edited
		String arrays[];
		if (item.context != null) {
			arrays = new String[] { 
					getString(R.string.item_delete) };
		} else {
			arrays = new String[] { getString(R.string.item_delete),
					getString(R.string.item_edit) };
		}
		builder.setItems(arrays, new WidgetDialogListener(this, item, position,
				folder));
		builder.show();

	}

	/**
	 * Records the tab type in WidgetManager first, so refreshCurrent can repeat it later. The grid
	 * adapter is created on the first call and also serves as the grid's scroll listener. While a
	 * reload is still running the call stops after updating the counter. Otherwise it clears the
	 * grid, shows a loading state in the empty view and starts an async reload that reports to
	 * LocalRefreshRunnable.
	 */
	public void loadLocalWidgets(int tabType) {
		WidgetManager.setSelectedId(tabType);
		if(localAdapter==null){
			localAdapter = new LocalWidgetAdapter(this, null);
			localAdapter.setListener(new MainLoadListener(this));
			localGrid.setAdapter(localAdapter);
			localGrid.setOnScrollListener(localAdapter);
		}
		updateCounter();
		if (localAdapter.isRefreshing()) {
			return;
		}

		localAdapter.clearItems();
		localGrid.getEmptyView().findViewById(R.id.progress)
				.setVisibility(View.VISIBLE);
		((TextView) localGrid.getEmptyView().findViewById(R.id.text))
				.setText(R.string.LoadingTxt);

		localAdapter.reloadAsync(tabType, new LocalRefreshRunnable(this));
	}

	/**
	 * Returns early when the layout has no pager, which leaves the other views unset;
	 * updateCounter checks counterView for that case. The online list is built in code and the
	 * local page is inflated. Both send long presses to this activity. initHeaderFooter runs last
	 * because it needs onlineList and mainPager.
	 */
	@Override
	public void initViews() {
		super.initViews();
		mainPager = (ViewPager) findViewById(R.id.mainViewPager);
		counterView = (TextView) findViewById(R.id.counterView);
		if(mainPager==null){
			return;
		}

		cursorImage = (ImageView) findViewById(R.id.img_cursor);
		onlineTab = (TextView) findViewById(R.id.text_online);
		localTab = (TextView) findViewById(R.id.text_local);

		View.OnClickListener tabClickListener = new ActivityClickListener(this);

		onlineTab.setOnClickListener(tabClickListener);
		localTab.setOnClickListener(tabClickListener);

		ViewGroup mainViewGroup;
		Drawable grayDrawable = new ColorDrawable(getResources().getColor(
				R.color.gray_line));
		onlineList = new ListView(this);
		onlineList.setHeaderDividersEnabled(false);
		onlineList.setBackgroundResource(R.color.silver_background);
		onlineList.setDivider(grayDrawable);
		onlineList.setDividerHeight(1);
		onlineList.setOnItemLongClickListener(this);
		onlineList.setOnItemClickListener(new ListItemClickListener(this));
		mainViewGroup = (ViewGroup) getLayoutInflater().inflate(
				R.layout.local_widget_layout_v2, null);
		localGrid = (GridView) mainViewGroup.findViewById(R.id.grid_template);
		localFooter = mainViewGroup.findViewById(R.id.footer_loading);

		localGrid.setEmptyView(mainViewGroup.findViewById(R.id.empty));
		localGrid.setBackgroundResource(R.color.silver_white_background);
		localGrid.setOnItemLongClickListener(this);
		localGrid.setOnItemClickListener(new TabClickListener(this));

		View searchBtn = findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new ToggleVisibilityListener(this));
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		// The inflated local page is handed to the pager adapter alongside the online list.
		mainPager.setAdapter(new MainPagerAdapter(this, mainViewGroup));
		mainPager.setOnPageChangeListener(new PageChangeListener(this,
				searchBtn));

		initHeaderFooter();
	}

	/**
	 * Opens the context menu registered for the layout view; the choices are handled in
	 * onContextItemSelected.
	 */
	public void imageMenuClicked(View v) {
		openContextMenu(findViewById(R.id.layout));
	}

	public void refreshCurrent() {
		loadLocalWidgets(WidgetManager.getSelectedId());
	}

	protected void hideFooter() {
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * The header shrinks to 1 pixel and its progress bar and content are hidden, so the list's
	 * first row takes no visible space.
	 */
	protected void hideHeader() {
		setViewHeight(headerView, 1);
		headerView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		headerView.findViewById(R.id.layout).setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);
	}

	public void exitApp() {
		finish();
	}

	public ListView getListView() {
		return onlineList;
	}

	/**
	 * Handles both context menu choices and every option that onOptionsItemSelected forwards. Each
	 * toggle flips a global flag and persists it under its own preference key. The sort ids mirror
	 * the numbers that onPrepareOptionsMenu checks.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

		case R.id.action_about:

			intent = new Intent(getApplicationContext(), XWAboutActivity.class);

			startActivity(intent);
			return true;
		case R.id.action_info:
			intent = new Intent(getApplicationContext(), XWInfoActivity.class);
			startActivity(intent);
			return true;

		case R.id.action_refresh: {
			// The local tab clears its cache asynchronously and then refreshes through
			// RefreshRunnable; the online tab reloads directly.
			if (tabIndex==1) {
				LocalWidgetCache.clearCacheAsync(new RefreshRunnable(this));
			} else  if(tabIndex==0){
				refresh(true);
			}
			return true;
		}
		case R.id.show_all_widgets: {
			setOnlineSortType(0);
			return true;
		}
		case R.id.online_sort_modify_time: {
			setOnlineSortType(0);

			return true;
		}
		case R.id.online_sort_title: {
			setOnlineSortType(1);
			return true;

		}
		case R.id.online_sort_rating: {

			setOnlineSortType(3);
			return true;

		}
		case R.id.online_sort_download: {
			setOnlineSortType(2);

			return true;

		}
		case R.id.action_clear_cache: {
			// The adapter is emptied first so it no longer lists cached entries. Cache files on
			// external storage are removed only when storage is mounted: widgets.xml, the imgs
			// directory and the .xwp files in the Cache folder. The online list is then reloaded
			// and the image cache cleared.
			onlineAdapter.setWidgetList(new PagedList());
			onlineAdapter.notifyDataSetChanged();
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				String widgetsXmlPath = Environment
						.getExternalStorageDirectory().getPath()
						+ "/XWidget/Cache/widgets.xml";
				File file = new File(widgetsXmlPath);
				if (file.exists()) {
					file.delete();
				}
				String imgPath = Environment.getExternalStorageDirectory()
						.getPath() + "/XWidget/Cache/imgs/";
				file = new File(imgPath);
				if (file.exists()) {
					FileUtil.deleteDirectory(file);
				}
				String wgtPath = Environment.getExternalStorageDirectory()
						.getPath() + "/XWidget/Cache/";
				file = new File(wgtPath);
				if (file.exists()) {
					FileUtil.deleteFilesWithExtension(file, ".xwp");
				}
			}
			refreshOnline();
			WebImageView.clearCache();
			return true;
		}
		case R.id.local_sort_modify_time:
		case R.id.local_sort_title: {
			// The title choice stores 2 and the modify-time choice stores 0. The grid is reordered
			// and the menu re-prepared so the check marks follow.
			int sortType = item.getItemId() == R.id.local_sort_title ? 2 : 0;
			if (XWLib.localSortType != sortType) {
				XWLib.localSortType = sortType;
				PrefsHelper.putInt(getApplicationContext(),
						"localWidgetListSortType", XWLib.localSortType);
				localAdapter.reorder(XWLib.localSortType);
				onPrepareOptionsMenu(optionsMenu);
			}
			return true;
		}

		case R.id.action_check_update:
			checkUpdate(true);
			return true;
		case R.id.action_enaled_log:
			XWLib.logEnabled = !XWLib.logEnabled;
			PrefsHelper.putBoolean(getApplicationContext(),
					"isEnabledLog", XWLib.logEnabled);
			return true;
		case R.id.action_disable_widgets_menu:
			XWLib.widgetMenuDisabled = !XWLib.widgetMenuDisabled;
			PrefsHelper.putBoolean(getApplicationContext(),
					"isDisableWidgetMenu",
					XWLib.widgetMenuDisabled);
			return true;
		case R.id.action_disable_adbanners_menu:
			XWLib.openAppInMarket(this);
			return true;
		case R.id.action_use_local_lang:
			XWLib.useLocalLang = !XWLib.useLocalLang;
			PrefsHelper.putBoolean(getApplicationContext(),
					"isUseLocalLang", XWLib.useLocalLang);
			// Every widget is refreshed so the language change takes effect, and an alert is shown
			// only when local language was turned on.
			WidgetManager.bindInstance(getApplicationContext()).refreshAll();
			if((XWLib.useLocalLang)){
				XWLib.showMessageDialog(this, getString(R.string.use_local_lang_alert));
			}
			return true;
		case R.id.action_exit:
			exitApp();
			return true;
		case R.id.action_online_sort:
		case R.id.action_local_sort:
		case R.id.action_more:
			// Re-preparing before a submenu opens keeps its check marks in step with the global
			// flags.
			onPrepareOptionsMenu(optionsMenu);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Sets up the action bar, app directories, sliding menu, install receiver and window menu-key
	 * flag. It then runs a non-forced update check and clears the first-run flag in memory and
	 * preferences, so later launches see false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XWLib.updateNeeded = true;

		setContentView(R.layout.xwmainactivity);

		ActionBar actionBar = g();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title_background));
		actionBar.setIcon(R.drawable.icon);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
        // Looks for the home view under the app's id first and then under the platform id. When
        // neither exists the up indicator is replaced through the action bar. Otherwise the first
        // child of the home view's parent gets the menu image, is set to 20 pixels wide and loses
        // its right margin.
        View btnView = this.findViewById(R.id.home);
        if (btnView == null)
        {
            btnView = this.findViewById(android.R.id.home);
        }
        if(btnView==null){
        	actionBar.setHomeAsUpIndicator(R.drawable.slidemenu_button);
        }else{
        	// Replace the up indicator next to the home button with the menu button
        	 ViewGroup vg = (ViewGroup) btnView.getParent();
             ImageView imageView = (ImageView) vg.getChildAt(0);
             imageView.setImageResource(R.drawable.slidemenu_button);
             imageView.getLayoutParams().width =20;
             ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
             mlp.rightMargin = 0;
        }
		
		XWLib.galleryOpened = 1;
		// init folder
		XWLib.createAppDirectories();

		initSlidingMenu();
		registerInstallReceiver();

		try {
			// Force the menu key where the window flag exists
			Class<WindowManager.LayoutParams> clazz = WindowManager.LayoutParams.class;
			Field flag;

			// The field is static, so getInt takes null; when the field is missing, the catches
			// leave the window flags unchanged.
			flag = clazz.getField("FLAG_NEEDS_MENU_KEY");
			int val = flag.getInt(null);
			getWindow().addFlags(val);
		} catch (NoSuchFieldException e) {
			// flag not available on this platform
		} catch (IllegalAccessException e) {
			// flag not accessible on this platform
		}

		 checkUpdate(false);
		 XWLib.firstRun = false;
		 PrefsHelper.putBoolean(getApplicationContext(),
					"isFirstRun", false);

	}

	/**
	 * Keeps the menu in optionsMenu for onKeyUp and the sort handlers. hasPermanentMenuKey is only
	 * queried from API 14. action_more is made visible whether or not a permanent key exists.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		optionsMenu = menu;
		boolean haveMenuKey = false;
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			haveMenuKey = ViewConfiguration.get(getApplicationContext())
					.hasPermanentMenuKey();
		}
		if (haveMenuKey)
			menu.findItem(R.id.action_more).setVisible(true);
		else {
			menu.findItem(R.id.action_more).setVisible(true);
			
		}
		return true;
	}

	/**
	 * Unregisters the receiver and clears the widget manager's cache. When no widgets remain, it
	 * stops the widget service and ends the whole process. Otherwise it finishes through the
	 * normal super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		unregisterInstallReceiver();
		WidgetManager widgetManager = WidgetManager.bindInstance(getApplicationContext());
		widgetManager.clearCache();
		if (!widgetManager.hasWidgets()) {
			// No widgets left running: shut down the whole process
			XWLib.stopWidgetService();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else  {
			super.onDestroy();
			
		}
	}

	/**
	 * Returning false for the online list leaves the long press unconsumed; a long press on the
	 * local grid opens the item menu.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		if (parent == onlineList) {
			return false;
		}
		showItemMenu(position);

		return true;
	}

	/**
	 * Back needs two presses to exit. For example, presses at 0 and 1500 ms exit the app, while
	 * presses at 0 and 2500 ms show the toast twice, because each toast resets the timestamp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getResources().getString(
								R.string.clickagaintoexit), Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = System.currentTimeMillis();
			} else
				exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the more submenu instead of the default options panel.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			optionsMenu.performIdentifierAction(R.id.action_more, 0);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Opening the editor and toggling the sliding menu from the home button are handled here.
	 * Every other id goes to onContextItemSelected, which returns false for unknown ids.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.action_open_editor:
			startActivity(new Intent(this, XWidgetEditorActivity.class));
			return true;
		case android.R.id.home:
			slidingMenu.toggle();
			return true;

		}

		return onContextItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Returns false for a null menu, which happens when it is called before onCreateOptionsMenu.
	 * Only the current tab's sort submenu is shown, with check marks taken from the global sort
	 * types and flags. The rating, show-all and ad-banner items are always hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(menu==null){
		
			return false;
		}
		if(tabIndex==1){
			menu.findItem(R.id.local_sort_modify_time).setChecked(
					XWLib.localSortType == 0);
			menu.findItem(R.id.local_sort_title).setChecked(
					XWLib.localSortType == 2);
			menu.findItem(R.id.action_local_sort).setVisible(true);
			menu.findItem(R.id.action_online_sort).setVisible(false);
		}else{
		menu.findItem(R.id.online_sort_modify_time).setChecked(
				XWLib.onlineSortType == 0);
		menu.findItem(R.id.online_sort_title).setChecked(
				XWLib.onlineSortType == 1);
		menu.findItem(R.id.online_sort_download).setChecked(
				XWLib.onlineSortType == 2);
		MenuItem rating = menu.findItem(R.id.online_sort_rating);
		rating.setChecked(XWLib.onlineSortType == 3);
		rating.setVisible(false);
		MenuItem allItems = menu.findItem(R.id.show_all_widgets);
		allItems.setChecked(XWLib.onlineSortType != 3);
		allItems.setVisible(false);
		menu.findItem(R.id.action_local_sort).setVisible(false);
		menu.findItem(R.id.action_online_sort).setVisible(true);
		}
		menu.findItem(R.id.action_disable_widgets_menu).setChecked(
				XWLib.widgetMenuDisabled);
		MenuItem disabledAd = menu.findItem(R.id.action_disable_adbanners_menu);
		disabledAd.setChecked(XWLib.adBannerDisabled);
		disabledAd.setVisible(false);
		menu.findItem(R.id.action_enaled_log).setChecked(XWLib.logEnabled);
		menu.findItem(R.id.action_use_local_lang).setChecked(XWLib.useLocalLang);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		tabIndex = savedInstanceState.getInt("index");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", tabIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		

	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	/**
	 * Returning false leaves touches that reach the activity unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Registers one receiver on the application context with two filters. The first covers the
	 * app's own install-complete and reload actions. The package actions need the second filter,
	 * as the existing note explains. MainHolder handles whichever broadcast arrives.
	 */
	public void registerInstallReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"com.veldavel.xwidget_pro.widgetInstallComplete");

		intentFilter.addAction("com.veldavel.xwidget_pro.reloadWidget");

		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);

		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);

		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);

		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);

		installReceiver = new MainHolder(this);

		getApplicationContext().registerReceiver(installReceiver, intentFilter);
		// Package broadcasts carry a "package:" URI, so only a filter with that scheme gets them.
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addDataScheme("package");
		getApplicationContext().registerReceiver(installReceiver, packageFilter);
	}

	/**
	 * The flag is set before unregistering, so repeated calls return at once; one
	 * unregisterReceiver call removes the receiver from both filters.
	 */
	public void unregisterInstallReceiver() {
		if(receiverUnregistered){
			return;
		}
		receiverUnregistered = true;
		getApplicationContext().unregisterReceiver(installReceiver);
	}

	
}
