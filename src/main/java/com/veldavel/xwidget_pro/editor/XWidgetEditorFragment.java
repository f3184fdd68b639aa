/*
 * Hosts the widget editor: a preview view, a three-page pager (object tree, attribute list, widget
 * item list), and a welcome screen with a template grid that is shown while no widget is loaded.
 * The shared ObjectEditor drives selection and editing. The fragment registers with it in onStart
 * and unregisters in onStop, and its callbacks keep the tree, attribute adapter, item list, tree
 * buttons and options menu in step with each change. EditorManager owns loading, saving and undo
 * history. openWidget hands it loadListener, and every menu item is shown or hidden by whether it
 * reports ready. Orientation changes split the screen in half: by width in landscape, by height in
 * portrait.
 */
package com.veldavel.xwidget_pro.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.adapter.ExpandableMenuAdapter;
import com.veldavel.xwidget_pro.adapter.FontListAdapter;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.XWMainActivity;
import com.veldavel.xwidget_pro.app.XWidgetListener;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.core.WeatherCore;
import com.veldavel.xwidget_pro.editor.schema.AttributeItem;
import com.veldavel.xwidget_pro.editor.schema.AttributeListAdapter;
import com.veldavel.xwidget_pro.editor.schema.SchemaRegistry;
import com.veldavel.xwidget_pro.treeview.TreeViewList;
import com.veldavel.xwidget_pro.view.Hotspot;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class XWidgetEditorFragment extends Fragment implements
		View.OnClickListener, View.OnLongClickListener, EditListener {

	/**
	 * Static, so it is shared by every instance. onActivityCreated and onConfigurationChanged set
	 * it, and resizePreview, initPropLayout, setDrawerHeight and onSaveInstanceState read it.
	 */
	public static boolean isLandscape = false;

	ViewPager viewPager;

	/**
	 * Attached to each of the three pager title views in initControls, whose tags hold their page
	 * index 0 to 2.
	 */
	View.OnTouchListener touchListener = new PanelResizeTouchListener(this);
	private View treeListView;

	ExpandableListView expandableList;
	/**
	 * One instance serves two paths: openWidget passes it to loadXWidget, and onViewCreated adds
	 * it to an already loaded widget when the view is recreated.
	 */
	private final XWidgetListener loadListener = new WidgetLoadListener(this);

	private TreeViewList treeViewList;

	/**
	 * Created only when null in onViewCreated, so the same adapter and tree model carry over when
	 * the view is destroyed and rebuilt while the fragment lives.
	 */
	ObjectTreeAdapter treeAdapter;

	XwidgetView previewView;

	SelectableListAdapter templateAdapter;

	private com.veldavel.xwidget_pro.treeview.ObjectTreeAdapter treeModel;

	AttributeListAdapter objectAdapter;

	ExpandableMenuAdapter widgetAdapter;

	private Menu optionMenu;

	View propLayout, editorRootLayout;

	View pagerTitleLayout;

	ViewGroup widgetCtrlLayout;

	String folderName;

	private View topControlLayout;

	ProgressDialog progressDialog;

	EditorManager editorManager;

	/**
	 * Shared selection and edit controller; every tree and item-list button action goes through
	 * it.
	 */
	ObjectEditor controller = ObjectEditor.getInstance();

	GridView templateGrid;

	UriCallback callback;

	boolean guidesWereShown;

	/**
	 * Holds the property panel's own params object; the layout methods and setDrawerHeight write
	 * width and height into it directly.
	 */
	ViewGroup.MarginLayoutParams propLayoutParams;

	/**
	 * Created by showControls and cancelled in onStop and when the toggle button is pressed by
	 * hand.
	 */
	private Timer hideTimer;

	protected boolean busy;

	/**
	 * Page order fixes the indices used elsewhere: 0 is the object tree, 1 the attribute list, 2
	 * the widget item list.
	 */
	List<View> pageViews;

	/**
	 * Same order as pageViews; initControls tags each title with its index.
	 */
	List<View> titleViews;

	private ViewGroup welcomeLayout;

	/**
	 * Last orientation applied; onConfigurationChanged compares against it to skip a relayout when
	 * only other configuration fields changed.
	 */
	private int orientation;

	/**
	 * Portrait: the property panel gets half the display height at full width, e.g. a
	 * 1280-pixel-tall display gives 640. The top controls take full width, and the preview
	 * relayout is deferred 1000 ms through LayoutRunnable.
	 */
	private void layoutPortrait() {
		int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		propLayoutParams.height = h / 2;
		propLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		((RelativeLayout.LayoutParams) topControlLayout.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
		previewView.postDelayed(new LayoutRunnable(this), 1000);
	}

	/**
	 * Gives the preview the half of the screen the property panel leaves free. Landscape uses half
	 * the width at full height, e.g. 1280x720 gives 640x720. Portrait uses full width and half the
	 * height, e.g. 720x1280 gives 720x640.
	 */
	final void resizePreview() {
		WindowManager w = getActivity().getWindowManager();
		int x = w.getDefaultDisplay().getWidth();
		int h = w.getDefaultDisplay().getHeight() / 2;
		if (isLandscape)
			previewView.setViewport(0, 0,
					x / 2,
					w.getDefaultDisplay().getHeight());
		else
			previewView.setViewport(0, 0, w.getDefaultDisplay().getWidth(), h);
	}

	/**
	 * Landscape: the panel fills the height and takes half the width, e.g. 1280 gives 640. The top
	 * controls get the same 640 so they sit over the panel. The preview relayout is deferred 1000
	 * ms.
	 */
	private void layoutLandscape() {
		final int x = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		propLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		propLayoutParams.width = x / 2;
		propLayout.requestLayout();
		((RelativeLayout.LayoutParams) topControlLayout.getLayoutParams()).width = x / 2;
		previewView.postDelayed(new PreviewLayoutTask(this), 1000);
	}

	/**
	 * Called from initControls, so it needs the inflated view. In portrait it starts the drawer at
	 * half the display height; landscape sizing comes later from layoutLandscape.
	 */
	private void initPropLayout() {
		propLayout = findView(R.id.proplayout_container);
		pagerTitleLayout = findView(R.id.pager_title_layout);
		propLayoutParams = (ViewGroup.MarginLayoutParams) propLayout.getLayoutParams();
		if (!isLandscape) {
			int h = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
			setDrawerHeight(h);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("XWidgetEditorFragment", "onCreateView");
		// Arguments set in onCreate take priority; the saved bundle fills folderName only when no
		// argument supplied one.
		if (folderName == null && savedInstanceState != null)
			folderName = savedInstanceState.getString("folderName");
		return inflater.inflate(R.layout.activity_xwidget_editor, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("XWidgetEditorFragment", "onAttach");
		// If the host activity does not implement UriCallback, callback stays null.
		try {
			callback = (UriCallback) activity;
		} catch (ClassCastException e) {
			// the host activity does not provide the callback
		}
	}

	View findView(int id) {
		// Returns null instead of throwing when getView() yields null, so callers must tolerate a null
		// view.
		if (getView() == null)
			return null;
		return getView().findViewById(id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.xwidget_editor, menu);
		// Kept so updateMenuItems can adjust items later; until this runs, updateMenuItems returns
		// without doing anything.
		optionMenu = menu;
		updateMenuItems();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View inflated, Bundle savedInstanceState) {
		Log.d("XWidgetEditorFragment", "onViewCreated");
		super.onViewCreated(inflated, savedInstanceState);
		topControlLayout = findView(R.id.top_control_layout);
		welcomeLayout = (ViewGroup) findView(R.id.welcome_layout);
		editorRootLayout = findView(R.id.editor_root_layout);
		// initControls must run before the pager setup below, because it wires the title views and
		// sizes the property panel.
		initControls();

		viewPager = (ViewPager) findView(R.id.viewPager);

		previewView = (XwidgetView) findView(R.id.preview_fram);
		previewView.setOnLongClickListener(XWidgetEditorFragment.this);

		treeListView = getActivity().getLayoutInflater()
				.inflate(R.layout.xobject_tree_list_layout, null);

		ViewGroup treeCtrlLayout = (ViewGroup) treeListView
				.findViewById(R.id.tree_ctrl_layout);

		// Every tree control button routes to onClick, which falls through to handleActionButton
		// for these ids.
		for (int i = 0; i < treeCtrlLayout.getChildCount(); i++) {
			treeCtrlLayout.getChildAt(i).setOnClickListener(this);
		}

		// The attribute page is built in code, not inflated; it fills its parent via the -1, -1
		// (MATCH_PARENT) params.
		ExpandableListView objectList = new ExpandableListView(getActivity());
		objectList.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

		// The adapter is reused when the fragment survives a view rebuild, so the current
		// attribute target is kept.
		if (objectAdapter == null)
			objectAdapter = new AttributeListAdapter(getActivity());
		objectList.setAdapter(objectAdapter);
		objectList.setSelector(R.drawable.list_selector_background);
		objectList
				.setOnGroupExpandListener(new ExclusiveGroupExpandListener(this,
						objectList));
		objectList.setOnChildClickListener(new ChildClickListener(this));

		View widgetListView = getActivity().getLayoutInflater().inflate(
				R.layout.editor_widget_item_list_layout, null);

		widgetCtrlLayout = (ViewGroup) widgetListView
				.findViewById(R.id.ctrl_layout);

		for (int i = 0; i < widgetCtrlLayout.getChildCount(); i++) {
			widgetCtrlLayout.getChildAt(i).setOnClickListener(this);
		}

		expandableList = (ExpandableListView) widgetListView
				.findViewById(R.id.expandableList);

		// Like objectAdapter, this is created once and then reused across view rebuilds.
		if (widgetAdapter == null)
			widgetAdapter = new ExpandableMenuAdapter(null, getActivity());
		expandableList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		expandableList.setAdapter(widgetAdapter);
		expandableList
				.setOnGroupExpandListener(new GroupExpandNoopListener(this));

		expandableList.setOnGroupClickListener(new GroupClickListener(this));

		expandableList.setOnChildClickListener(new ChildSelectListener(this));

		// The insertion order below defines the page indices that onSelectionChanged switches
		// between.
		pageViews = new ArrayList<View>();
		pageViews.add(treeListView);
		pageViews.add(objectList);
		pageViews.add(widgetListView);

		viewPager.setAdapter(new EditorPagerAdapter(this));

		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		treeViewList = (TreeViewList) treeListView
				.findViewById(R.id.treeViewList1);

		treeViewList.setOnItemLongClickListener(new NoOpLongClickListener(this));
		treeViewList.setOnCreateContextMenuListener(new ContextMenuListener(this));

		// treeModel is created only alongside a new treeAdapter; after that both live for the rest
		// of the fragment.
		if (treeAdapter == null) {
			treeModel = new com.veldavel.xwidget_pro.treeview.ObjectTreeAdapter();
			treeAdapter = new ObjectTreeAdapter(getActivity(),
					treeModel, 32);

		}

		treeViewList.setAdapter(treeAdapter);

		// Opens on the attribute page, index 1.
		viewPager.setCurrentItem(1);

		// Must run before setLoadingState, which reads templateGrid's empty view.
		initTemplateGrid();
		controller.notifySelectionChanged();
		// When nothing is loaded, the welcome screen shows only if there is no folder to open, and
		// openWidget returns early on null. When a widget is already loaded, the preview reloads
		// it and loadListener is attached again before invalidating.
		if (!editorManager.isReady()) {
			setLoadingState(folderName == null);
			openWidget(folderName);
		} else {
			setLoadingState(false);
			previewView.loadWidget();
			editorManager.getXWidget().addListener(loadListener);
			editorManager.getXWidget().invalidate();
		}
	}

	/**
	 * Sync is chosen by the selected type. A WidgetElement selects its tree row and leaves page 2
	 * for the tree. A Hotspot moves from the tree page to page 2 and selects group 2 at the
	 * hotspot's index. Any other non-null object moves to page 2. Null clears both lists. In every
	 * case the attribute list is retargeted to obj.
	 */
	@Override
	public void onSelectionChanged(XmlElement obj) {
		Log.d("XWidgetEditorFragment", "select object:" + obj);
		if (obj instanceof WidgetElement) {
			WidgetElement selectedItem = (WidgetElement) obj;
			// Scrolls to the row only when selectItem reports true.
			if (treeAdapter.selectItem(selectedItem))
				if (obj != null) {
					int position = treeAdapter.getTree().indexOfItem(
							selectedItem);
					treeViewList.scrollToItem(position, 40);
				}
			if (viewPager.getCurrentItem() == 2)
				viewPager.setCurrentItem(0);
			widgetAdapter.setSelection(-1, -1);
			updateTreeButtons();
		} else if (obj instanceof Hotspot) {
			if (viewPager.getCurrentItem() == 0)
				viewPager.setCurrentItem(2);
			treeAdapter.selectItem((WidgetElement) null);
			// Group 2 of the item list holds the hotspots, and the child index is the hotspot's
			// position in the widget's hotspot list.
			widgetAdapter.setSelection(2, editorManager.getXWidget()
					.getHotspots().indexOf(obj));
		} else if (obj != null) {
			if (viewPager.getCurrentItem() == 0)
				viewPager.setCurrentItem(2);
			treeAdapter.selectItem((WidgetElement) null);
		} else {
			treeAdapter.selectItem((WidgetElement) null);
			widgetAdapter.setSelection(-1, -1);
			updateTreeButtons();
		}
		updateCtrlButtons();

		previewView.requestRedraw(1);
		objectAdapter.setTarget(obj);
	}

	@Override
	public void onLayerChanged(XmlElement obj, int delta) {
		// With a tree item selected, the tree is re-expanded around it; otherwise the change
		// concerns the item list, which is just refreshed.
		if (controller.hasSelectedItem()) {
			treeAdapter.expandParents();
			previewView.clearSelection();
			updateTreeButtons();
		} else {
			widgetAdapter.notifyDataSetChanged();
		}
		updateMenuItems();
	}

	@Override
	public void onObjectAdded(XmlElement obj, WidgetElement parent) {
        // New tree objects become selected and their ancestors expanded; other objects only
        // refresh the item list.
        if (obj instanceof WidgetElement) {
            treeAdapter.selectItem((WidgetElement) obj);
            treeAdapter.expandParents();
        } else
            widgetAdapter.notifyDataSetChanged();
        updateMenuItems();
	}

	@Override
	public void onPropertyChanged(XmlElement obj, String name, String value) {
		previewView.requestRedraw(1);
	}

	@Override
	public void onPropertyReplaced(XmlElement obj, String name,
			String value, String previous) {
		// A rename is applied by a posted adapter refresh rather than a redraw, since the name
		// shows in the lists.
		if (!"name".equals(name)) {
            previewView.requestRedraw(1);
        } else {
            previewView.post(new RefreshAdapterTask(this));
        }
		objectAdapter.notifyDataSetChanged();
		updateMenuItems();
	}

	@Override
	public void onObjectMoved(WidgetElement obj, WidgetElement previousParent,
			int index) {
		Log.d("XWidgetEditorFragment", obj + " parent =" + obj.getParentElement());
		// Expands the new ancestors and reveals the item, then selects its row at the index it now
		// has in the tree.
		treeAdapter.expandParents(obj);
		treeAdapter.revealItem(obj);
        if (obj != null) {
            int position = treeAdapter.getTree()
                    .indexOfItem(obj);
            treeViewList.setSelection(position);
        }
        updateTreeButtons();
		previewView.clearSelection();
		updateMenuItems();
	}

	@Override
	public void onObjectRemoved(XmlElement obj, WidgetElement parent) {
		// Tree objects are removed from the tree adapter and anything else refreshes the item
		// list; selection then moves to the parent through the controller.
		if (obj instanceof WidgetElement)
			treeAdapter.removeItem((WidgetElement) obj);
		else
			widgetAdapter.notifyDataSetChanged();
		previewView.requestRedraw(1);
		controller.selectObject((XmlElement) parent);
		updateMenuItems();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every context menu item is handed to the preview and reported as consumed.
		previewView.handleMenuItem(item);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("XWidgetEditorFragment", "onCreate");
		super.onCreate(savedInstanceState);
		// folderName comes from newInstance's arguments when present.
		if (getArguments() != null)
			folderName = getArguments().getString("folderName");
		editorManager = EditorManager.getInstance();
		progressDialog = new ProgressDialog(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("XWidgetEditorFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
		// The initial orientation chooses the split layout; it is stored so onConfigurationChanged
		// can detect real changes.
		orientation = getActivity().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			layoutLandscape();

		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
			layoutPortrait();
		}
	}

	public void resetPreview(Menu menu) {
		previewView.clearSelection();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.d("XWidgetEditorFragment", "onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);

		// Landscape saves -1, so the height > 0 test skips restoring a drawer height there.
		if (savedInstanceState != null) {
			int height = savedInstanceState.getInt("drawerHeight", -1);
			if (height > 0) {
				setDrawerHeight(height);
			}
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("folderName", folderName);
		// Only the portrait drawer height is worth restoring; landscape sizing is always
		// recomputed from the display width.
		outState.putInt("drawerHeight", isLandscape ? -1 : propLayout.getHeight());
		Log.d("XWidgetEditorFragment", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.d("XWidgetEditorFragment", "onStart");
		super.onStart();
		((ToggleButton) findView(R.id.button_zoom)).setChecked(previewView
				.isAutoScale());

		// Paired with removeListener in onStop, so callbacks only arrive while the fragment is
		// started.
		controller.addListener(this);	
		// When the editor has been marked dirty and now points to another folder, folderName is
		// switched first. Then, if there are unsaved changes, a dialog asks what to do; otherwise
		// the new folder opens at once.
		if (EditorManager.consumeDirty()) {
			if (!EditorManager.getCurrentFolder().equals(folderName)) {
				folderName = EditorManager.getCurrentFolder();
				if (editorManager.isModified()) {
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
					b.setNegativeButton(R.string.Cancel, new ReloadClickListener(this));
					b.setTitle(R.string.title_activity_xwidget_editor);
					b.setMessage(R.string.msg_save_change);
					b.setPositiveButton(android.R.string.yes,
							new ConfirmReloadListener(this)).show();
				} else
					openWidget(folderName);
			}
		}
	}

	@Override
	public void onResume() {
		Log.d("XWidgetEditorFragment", "onResume()");
		super.onResume();
		editorManager.suspendAutoSave();

	}

	@Override
	public void onPause() {
		Log.d("XWidgetEditorFragment", "onPause");
		super.onPause();
		editorManager.finishEditing();
	}

	@Override
	public void onStop() {
		Log.d("XWidgetEditorFragment", "onStop");
		// Cancelling the timer keeps its task from running after the fragment stops.
		controller.removeListener(this);
		if (hideTimer != null)
			hideTimer.cancel();
		hideTimer = null;
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("XWidgetEditorFragment", "onDestroyView");
	}

	@Override
	public void onDestroy() {
		// Releases the editor singleton and resets the schema registry, so the next fragment
		// starts from fresh state.
		editorManager.releaseInstance();

		callback = null;
		SchemaRegistry.reset();

		Log.d("XWidgetEditorFragment", "onDestroy");
		super.onDestroy();
	}

	/**
	 * The picker starts from the attribute's current color; ColorPickerListener receives the
	 * picker and the item.
	 */
	private void showColorPicker(final AttributeItem target) {
		ColorPickerDialog picker = new ColorPickerDialog(getActivity(),
				target.getColor(), "select color", null);
		picker.setListener(new ColorPickerListener(XWidgetEditorFragment.this,
				target, picker));
		picker.show();
	}

	/**
	 * Shows a blocking saving message, then lets EditorManager save. CancelThenRunTask receives
	 * apply for when the save completes.
	 */
	void saveThen(Runnable apply) {
        updateMenuItems();
        progressDialog.setMessage("saving...");
        progressDialog.show();
        editorManager.saveWithCallback(2,
                new CancelThenRunTask(this, apply));
	}

    /**
     * Export runs on a new background thread after the progress dialog is shown.
     */
    private void packageWidget() {
        progressDialog.setMessage("...");
        progressDialog.show();
        new Thread(new PackageExportTask(this)).start();
    }

	/**
	 * Returns false for ids it does not own, so onClick falls through to handleActionButton.
	 */
	private boolean handleToolClick(View v) {
		boolean consumed = true;
		switch (v.getId()) {
		case R.id.button_zoom:
			showControls();
			previewView.setAutoScale(!previewView.isAutoScale());
			break;
		case R.id.button_bg_color:
			showControls();
			ColorPickerDialog picker = new ColorPickerDialog(getActivity(),
					getString(R.string.bg_color), new PreviewColorListener(this));
			picker.setColor(previewView.getPreviewBgColor());
			picker.show();
			break;
		case R.id.control_button_toggle:
			// A manual toggle cancels any pending auto-hide first, so the timer cannot undo the
			// user's choice.
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer.purge();
			}
			toggleControls();
			break;
		default:
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Ignored in landscape, where the panel always fills the height.
	 */
	private void setDrawerHeight(int h) {
		if (!isLandscape) {
			propLayoutParams.height = h;
			propLayout.requestLayout();
		}
	}

	private void initControls() {
		findView(R.id.button_bg_color).setOnClickListener(this);
		findView(R.id.button_zoom).setOnClickListener(this);
		findView(R.id.control_button_toggle).setOnClickListener(this);
		findView(R.id.button_create_widget).setOnClickListener(this);

		ViewGroup titlesLayout = (ViewGroup)findView(R.id.pager_title_layout);
		titleViews = new ArrayList<View>();
		titleViews.add(titlesLayout.findViewById(R.id.title_xobject));
		titleViews.add(titlesLayout.findViewById(R.id.title_attributes));
		titleViews.add(titlesLayout.findViewById(R.id.title_xcore));

		initPropLayout();

		// Tags 0, 1, 2 match the page indices in pageViews.
		int i = 0;
		for (Object o : titleViews) {
			View v = (View) o;
			v.setTag(i);
			i++;
			v.setOnTouchListener(touchListener);
		}

	}

	/**
	 * A right margin of 0 means the control buttons are fully shown; any other value counts as
	 * hidden.
	 */
	private void toggleControls() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) findView(
				R.id.control_buttons).getLayoutParams();
		if (p.rightMargin == 0)
			hideControls();
		else
			showControls();
	}

	/**
	 * Shows the widget the editor has loaded in the preview.
	 */
	final void refreshPreview() {
		previewView.loadWidget();
	}

	/**
	 * A negative margin means the buttons are already hidden, so this returns. Otherwise the
	 * indicator rotates 0 to 180, and MarginAnimationListener gets deltaX as the target margin.
	 * For example, a 48-wide indicator and 300-wide buttons give -252, which is negative and so
	 * matches the hidden check.
	 */
	final void hideControls() {
		ImageView indicator = (ImageView) findView(R.id.control_button_toggle);
		View controlButtons = findView(R.id.control_buttons);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlButtons
				.getLayoutParams();
		if (params.rightMargin < 0)
			return;
		int deltaX = indicator.getWidth() - controlButtons.getWidth();
		if (params.rightMargin == 0) {
			RotateAnimation rotate = new RotateAnimation(0, 180,
					indicator.getWidth() / 2, indicator.getHeight() / 2);
			rotate.setFillAfter(true);
			rotate.setDuration(200);
			rotate.setAnimationListener(new MarginAnimationListener(this, params,
					deltaX, controlButtons));
			indicator.startAnimation(rotate);
		}
	}

	/**
	 * Runs only while the margin is non-zero. It schedules ImageRefreshTask 3000 ms later, rotates
	 * the indicator back from 180 to 0, and passes MarginAnimationListener a target margin of 0.
	 */
	private void showControls() {
		final ImageView indicator = (ImageView) findView(R.id.control_button_toggle);
		View controlButtons = findView(R.id.control_buttons);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) controlButtons
				.getLayoutParams();
		if (p.rightMargin != 0) {
			hideTimer = new Timer();
			hideTimer.schedule(new ImageRefreshTask(this, indicator), 3000);

			RotateAnimation rotate = new RotateAnimation(180, 0,
					indicator.getWidth() / 2, indicator.getHeight() / 2);
			rotate.setFillAfter(true);
			rotate.setDuration(200);
			rotate.setAnimationListener(new MarginAnimationListener(this, p,
					0, controlButtons));
			indicator.startAnimation(rotate);
		}
	}

	/**
	 * Case-insensitive comparison. expected must be non-null, and a null value gives false.
	 */
	private static boolean sameText(final String expected, String value) {
		return expected.equalsIgnoreCase(value);
	}

	/**
	 * Dispatches tree buttons to the controller. button_right does not move anything; it selects
	 * the previous sibling when there is one. Remove asks for confirmation and does nothing
	 * without a selection.
	 */
	private void handleActionButton(View v) {
		if (v.getId() == R.id.button_movedwon)
			controller.moveBackward();
		else if (v.getId() == R.id.button_moveup)
			controller.moveForward();
		else if (v.getId() == R.id.button_left)
			controller.promoteSelected();
		else if (v.getId() == R.id.button_right) {
			if (controller.getSelectedPreviousSibling() != null) {
				controller.selectObject(controller.getSelectedPreviousSibling());
			}
		} else if (v.getId() == R.id.button_add)
			showAddDialog(controller.getSelectedItem(), false);
		else if (v.getId() == R.id.button_remove) {
			if (controller.getSelected() == null)
				return;
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(R.string.title_delete_xobject);
			String msg = getActivity().getString(R.string.msg_delete_object,
					controller.getSelected().getName());
			b.setMessage(msg);
			b.setPositiveButton(android.R.string.ok,
					new ClearDialogListener(this));
			b.setNegativeButton(android.R.string.cancel, null);
			b.show();
		} else if (v.getId() == R.id.button_refresh) {
			Log.d("XWidgetEditorFragment", "refresh core:"
					+ controller.getSelectedCore());
			if (controller.hasSelectedCore()) {
				BaseCore core = controller.getSelectedCore();
				// The updating flag is set on a WeatherCore before startUpdate(false) is called.
				if (core instanceof WeatherCore)
					((WeatherCore) core).updating = true;
				controller.getSelectedCore().startUpdate(false);
			}
		}
	}

	/**
	 * The folder goes in the arguments so onCreate can read it back after the fragment is
	 * recreated.
	 */
	public static XWidgetEditorFragment newInstance(String folder) {
		XWidgetEditorFragment fragment = new XWidgetEditorFragment();
		fragment.setHasOptionsMenu(true);
		Bundle arg = new Bundle();
		arg.putString("folderName", folder);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Creating a widget uses the typed folder name as both name and title, and is refused if
		// that folder already exists. With no template chosen (selectedPosition < 0), a
		// confirmation dialog is shown first; otherwise the template's folder path under the
		// widgets directory is used.
		if (v.getId() == R.id.button_create_widget) {
			String folderName = ((EditText) findView(R.id.edit_foldername))
					.getText().toString();
			if (XWLib.fileExists(XWLib.getWidgetsDirectory() + folderName)) {
				Toast.makeText(getActivity(), R.string.folder_name_exists,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (templateAdapter.selectedPosition < 0) {
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setMessage(R.string.msg_not_use_template);
				b.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, folderName));
				b.setNegativeButton(android.R.string.cancel, null);
				b.show();
			} else
				createWidget(
						folderName,
						folderName,
						XWLib.getWidgetsDirectory()
								+ templateAdapter.getSelectedItem().folderName);
			return;
		} else if (handleToolClick(v))
			return;
		else
			handleActionButton(v);
	}

	/**
	 * Item-list buttons are enabled only while a group is selected (getSelectedGroup() > -1). The
	 * refresh button is shown only when a core is selected.
	 */
	final void updateCtrlButtons() {
		if (widgetCtrlLayout == null)
			return;
		for (int i = 0; i < widgetCtrlLayout.getChildCount(); i++) {
			widgetCtrlLayout.getChildAt(i).setEnabled(
					widgetAdapter.getSelectedGroup() > -1);
		}
		widgetCtrlLayout.findViewById(R.id.button_refresh).setVisibility(
				controller.hasSelectedCore() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Add is always enabled. Remove needs a selection. Left needs a parent, right and move-up need
	 * a previous sibling, and move-down needs a next sibling.
	 */
	private void updateTreeButtons() {
		ViewGroup treeCtrlLayout = (ViewGroup) treeListView
				.findViewById(R.id.tree_ctrl_layout);
		treeCtrlLayout.findViewById(R.id.button_add).setEnabled(true);
		treeCtrlLayout.findViewById(R.id.button_remove).setEnabled(
				controller.hasSelectedItem());
		treeCtrlLayout.findViewById(R.id.button_left).setEnabled(
				controller.hasSelectedItem()
                        && controller.getSelectedItem().getParentElement() != null);
		treeCtrlLayout.findViewById(R.id.button_right).setEnabled(
				controller.hasSelectedItem()
                        && controller.getSelectedItem().previousSibling() != null);
		treeCtrlLayout.findViewById(R.id.button_moveup).setEnabled(
				controller.hasSelectedItem()
                        && controller.getSelectedItem().previousSibling() != null);
		treeCtrlLayout.findViewById(R.id.button_movedwon).setEnabled(
				controller.hasSelectedItem()
                        && controller.getSelectedItem().nextSibling() != null);
	}

	/**
	 * When a widget is loaded, the editing items show and the open/new/delete items hide;
	 * otherwise the reverse. Among the visible items, undo, redo and save are enabled from history
	 * and modified state, and disabled icons are dimmed to alpha 100 out of 255.
	 */
	final void updateMenuItems() {
		if (optionMenu == null)
			return;
		boolean loaded = editorManager.isReady();
		optionMenu.findItem(R.id.action_save).setVisible(loaded);
		optionMenu.findItem(R.id.action_undo).setVisible(loaded);
		optionMenu.findItem(R.id.action_redo).setVisible(loaded);
		optionMenu.findItem(R.id.action_widget_menu).setVisible(loaded);
        optionMenu.findItem(R.id.action_widget_info).setVisible(loaded);
		optionMenu.findItem(R.id.action_widget_snapshot).setVisible(loaded);
		optionMenu.findItem(R.id.action_widget_package).setVisible(loaded);
		optionMenu.findItem(R.id.action_new).setVisible(!loaded)
				.setEnabled(!loaded);
		MenuItem openItem = optionMenu.findItem(R.id.action_open).setVisible(!loaded)
				.setEnabled(!loaded);
		MenuItem deleteItem = optionMenu.findItem(R.id.action_delete).setVisible(!loaded)
				.setEnabled(!loaded);

		if (loaded) {
			MenuItem undoItem = optionMenu.findItem(R.id.action_undo);
			MenuItem redoItem = optionMenu.findItem(R.id.action_redo);
			MenuItem saveItem = optionMenu.findItem(R.id.action_save);
			undoItem.setEnabled(editorManager.getHistory().canUndo());
			redoItem.setEnabled(editorManager.getHistory().canRedo());
			saveItem.setEnabled(editorManager.isModified());
			undoItem.getIcon().setAlpha(undoItem.isEnabled() ? 255 : 100);
			redoItem.getIcon().setAlpha(redoItem.isEnabled() ? 255 : 100);
			saveItem.getIcon().setAlpha(saveItem.isEnabled() ? 255 : 100);
		} else {
			// Open and delete need a chosen template; getSelectedItem() returns null when none is chosen.
			openItem.setEnabled(templateAdapter.getSelectedItem() != null);
			if (openItem.getIcon() != null)
				openItem.getIcon().setAlpha(openItem.isEnabled() ? 255 : 100);
			deleteItem.setEnabled(templateAdapter.getSelectedItem() != null);
			if (deleteItem.getIcon() == null)
				return;
			deleteItem.getIcon().setAlpha(openItem.isEnabled() ? 255 : 100);
		}
	}

	/**
	 * The template adapter also serves as the grid's scroll listener; the grid shows the empty
	 * view while the adapter is empty.
	 */
	private void initTemplateGrid() {

		((EditText) findView(R.id.edit_foldername))
				.addTextChangedListener(new FolderNameWatcher(this));

		templateGrid = (GridView) findView(R.id.grid_template);
		if (templateAdapter == null)
			templateAdapter = new SelectableListAdapter(getActivity(), null);
		templateGrid.setAdapter(templateAdapter);
		templateGrid.setOnScrollListener(templateAdapter);
		templateGrid.setEmptyView(findView(R.id.empty));
		templateGrid.setOnItemClickListener(new TemplateItemClickListener(this));
	}

	/**
	 * Opens an editor chosen by the attribute's type and subtype: a font list, a color picker, or
	 * a number picker for int or non-float seek. Float values are shown divided by 100, so a min
	 * of 0 and max of 150 give a 0 to 1.5 range in 0.01 steps. Returns false when no editor
	 * matches.
	 */
	protected boolean showPropertyEditor(final AttributeItem item, View v) {
		final String t = item.getType();
		final String st = item.getSubType();
		if (sameText("fonts", t)) {
			final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			final FontListAdapter adapter = new FontListAdapter(getActivity());
			b.setTitle(item.getName());
			b.setAdapter(adapter, new ItemSelectClickListener(this, item, adapter));
			b.show();
			return true;
		} else if (sameText("color", t)) {
			showColorPicker(item);
			return true;
		} else if (sameText("int", t)
				|| (sameText("seek", t) && !sameText("float", st))) {
			NumberPickerDialog dlg = new NumberPickerDialog(getActivity());
			if (item.getMin() < 0)
				dlg.setFlags(android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
			dlg.setInitialValue(item.getValue());

			dlg.setMaxValue(item.getMax());
			dlg.setMinValue(item.getMin());
			dlg.setOnValueSetListener(new NameInputCallback(this, item));
			dlg.show();
			return true;
		} else if (sameText("float", t) || sameText("float", st)) {
			NumberPickerDialog dlg = new NumberPickerDialog(getActivity());
			if (item.getMin() < 0)
				dlg.setFlags(android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
			// The flags go before the range: setting the signed flag resets the minimum.
			dlg.setFlags(dlg.getFlags() |
					android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
			dlg.setInitialValue(item.getValue());
			dlg.setStep(0.01f);
			dlg.setMaxValue(item.getMax() / 100f);
			dlg.setMinValue(item.getMin() / 100f);
			dlg.setOnValueSetListener(new TitleInputCallback(this, item));
			dlg.show();
			return true;
		}
		return false;
	}

	/**
	 * UpdateRunnable gets the new name and is handed to createXWidget.
	 */
	public void createWidget(String name, String title, String template) {
		editorManager.createXWidget(name, title, template,
				new UpdateRunnable(this, name));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to super, whose result is returned.
		switch (item.getItemId()) {
		case R.id.action_save:
            saveThen(new CancelAndReloadTask(this));
            break;
		case R.id.action_undo:
			editorManager.getHistory().undo();
			break;
		case R.id.action_redo:
			editorManager.getHistory().redo();
			break;
		case R.id.action_new:
			// Toggles the bottom panel for creating a new widget.
			View ctrlLay = findView(R.id.bottom_create_widget);
			ctrlLay.setVisibility(ctrlLay.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.action_widget_menu:
			editorManager.openMenuActivity();
			break;
        case R.id.action_widget_info:
            showWidgetInfoDialog();
            break;
		case R.id.action_widget_snapshot:
			showSnapshotDialog();
			break;
		case R.id.action_widget_package:
			packageWidget();
			break;
		case R.id.action_delete:
			// Delete and open both need a template chosen in the grid; without one, a prompt toast
			// is shown.
			if (templateAdapter.getSelectedItem() == null)
				Toast.makeText(getActivity(), R.string.msg_select_please,
						Toast.LENGTH_SHORT).show();
			else
				XWMainActivity.showDeleteDialog(getActivity(), templateAdapter.getSelectedItem(),
						new RemoveItemTask(this));
			break;
		case R.id.action_open:
			if (templateAdapter.getSelectedItem() == null)
				Toast.makeText(getActivity(), R.string.msg_select_please,
						Toast.LENGTH_SHORT).show();
			else
				openWidget(templateAdapter.getSelectedItem().folderName);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    public void showAddDialog(WidgetElement parent, final boolean addSibling) {
        AddObjectDialog dlg = new AddObjectDialog(getActivity(), parent, addSibling);
        dlg.show();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only when the orientation actually changed. The layout is switched, then
		// resizePreview reads the isLandscape value set just before it.
		if (orientation == newConfig.orientation)
			return;
		orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			layoutLandscape();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
			layoutPortrait();
		}
		resizePreview();
	}

	/**
	 * Blank names are ignored. A folder counts as a widget only if widget.xwl exists in it, e.g.
	 * "clock" is checked as getWidgetsDirectory() + "clock/widget.xwl". The load result comes back
	 * through loadListener.
	 */
	void openWidget(String folder) {
		if (folder == null || folder.length() == 0)
			return;
		if (!XWLib.fileExists(XWLib.getWidgetsDirectory() + folder + "/widget.xwl")) {
			Toast.makeText(getActivity(), "Not a widget folder", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.setMessage("loading...");
		progressDialog.show();
		editorManager.loadXWidget(folder, loadListener);
	}


	/**
	 * Loading shows the welcome screen, hides the editor and starts LoadTemplatesThread to fill
	 * the grid. Leaving loading clears the template selection. Either way the empty view is reset
	 * to its progress indicator and loading text.
	 */
	void setLoadingState(boolean loading) {
		welcomeLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
		editorRootLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
		templateGrid.getEmptyView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
		((TextView)templateGrid.getEmptyView().findViewById(R.id.text)).setText(R.string.LoadingTxt);
		if (loading)
			new LoadTemplatesThread(this).start();
		else
			templateAdapter.clearSelection();
	}

	private void showSnapshotDialog() {
		// The previous showGuides value is kept in guidesWereShown before being cleared for the
		// capture.
		guidesWereShown = editorManager.getXWidget().showGuides;
		editorManager.getXWidget().showGuides = false;
		// The capture happens after showGuides is cleared, so the guides are left out of the
		// bitmap.
		final Bitmap screenshot = editorManager.captureBitmap();
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.title_activity_xwidget_editor);
		b.setIcon(R.drawable.icon);
		View dialog = getActivity().getLayoutInflater().inflate(R.layout.editor_snapshot, null);
		b.setView(dialog);
		final ImageView preview = (ImageView)dialog.findViewById(R.id.image);
		preview.setImageBitmap(screenshot);		
		
		Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner_save_item);
		// The spinner listener gets the preview image, the captured bitmap and the spinner; the OK
		// handler gets the same bitmap and spinner.
		spinner.setOnItemSelectedListener(new SpinnerPreviewListener(this, preview, screenshot, spinner));
		

	    b.setNegativeButton(getString(R.string.Cancel), new ApplyClickListener(this));
		b.setPositiveButton(R.string.OK, new SaveClickListener(this, screenshot, spinner));
		b.show();
	}

    /**
     * Does nothing until a widget is loaded. The fields are filled from the widget, and
     * SettingsClickListener receives every field. The category is 1-based while spinner positions
     * start at 0, so category 3 selects position 2.
     */
    public void showWidgetInfoDialog() {
        if (!editorManager.isReady())
            return;
        AlertDialog.Builder sb = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.editor_xwlinfo, null);
        sb.setView(view);
        EditText nameText = (EditText) view.findViewById(R.id.edit_name);
        EditText verText = (EditText) view.findViewById(R.id.edit_version);
        EditText authorText = (EditText) view
                .findViewById(R.id.edit_author);
        EditText contactText = (EditText) view
                .findViewById(R.id.edit_author_contact);
        EditText portAuthorText = (EditText) view
                .findViewById(R.id.edit_portauthor);
        EditText portContactText = (EditText) view
                .findViewById(R.id.edit_portauthor_contact);
        EditText descText = (EditText) view
                .findViewById(R.id.edit_desc);
        EditText updateText = (EditText) view
                .findViewById(R.id.edit_updateLog);
        Spinner catagorySp = (Spinner) view
                .findViewById(R.id.edit_catagary);
        AbstractWidget xwidget = editorManager.getXWidget();
        nameText.setText(xwidget.getName());
        verText.setText(xwidget.getVersion());
        authorText.setText(xwidget.getAuthorName());
        contactText.setText(xwidget.getAuthorContact());
        portAuthorText.setText(xwidget.getPortAuthorName());
        portContactText.setText(xwidget.getPortAuthorContact());
        descText.setText(xwidget.getDescription());
        updateText.setText(xwidget.getUpdateLog());
        catagorySp.setSelection((xwidget.getCategory() - 1));
        sb.setPositiveButton(R.string.OK, new SettingsClickListener(this, xwidget, nameText,
                        verText, contactText, authorText, portAuthorText, portContactText, descText, updateText, catagorySp));
        sb.setNegativeButton(R.string.Cancel,
                new DismissClickListener(this));
        sb.show();
    }

    public void confirmExit() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setNegativeButton(R.string.Cancel, null);
        b.setTitle(R.string.title_activity_xwidget_editor);
        EditorManager editor = EditorManager.getInstance();
        // The save button is offered only when there are unsaved changes; OK is always added.
        if (editor.isModified()) {
            b.setMessage(R.string.msg_exit_not_save);
            b.setNeutralButton(R.string.action_save,
                    new CloseClickListener(this));
        } else {
            b.setMessage(R.string.msg_exit);
        }
        b.setPositiveButton(R.string.OK,
                new FinishClickListener(this));
        b.show();
    }

	/**
	 * Expects the host to be an XWidgetEditorActivity. It toggles the action bar and returns
	 * false, so the long click is not reported as consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		XWidgetEditorActivity editorActivity = (XWidgetEditorActivity) getActivity();
		ActionBar actionBar = editorActivity.getSupportActionBar();
		if (actionBar.isShowing()) {
			actionBar.hide();
		} else {
			actionBar.show();
		}
		return false;
	}

    @Override
    public void onDetach() {
        Log.d("XWidgetEditorFragment", "onDetach");
        super.onDetach();
    }
}
