/*
 * Holds one widget's element tree, cores, menu items and hotspots, and loads them from a main
 * layout file in a widget directory or in another package's assets. reload() suspends the widget,
 * reads widget.xwl, releases the old elements and cores, hands the main file to WidgetXmlLoader
 * and reads the per-widget preferences. load(Exception) then either starts the cores, unlocks and
 * invalidates, or shows the error as text. Drawing runs through invalidate(), measure() and the
 * subclass's onLayout(), gated by the dirty level, the rendering flag and the suspended flag.
 * Listener callbacks are posted to XWLib.mainHandler as small Runnable tasks.
 */
package com.veldavel.xwidget_pro.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.XWMenuActivity;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.core.ShortCutCore;
import com.veldavel.xwidget_pro.core.activity.ShortcutCoreActivity;
import com.veldavel.xwidget_pro.editor.ListController;
import com.veldavel.xwidget_pro.util.BitmapLoader;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.util.WidgetXmlLoader;
import com.veldavel.xwidget_pro.view.Hotspot;
import com.veldavel.xwidget_pro.view.TextWidget;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Base for a widget loaded from a folder or package. Widget preferences live in the preference
 * file "widget" plus the widget id, which clear() empties.
 */
public abstract class AbstractWidget extends XmlElement implements ListController {
	/**
	 * BaseCore instances added through addCore; reload and clear destroy each one before emptying
	 * the list.
	 */
	private List cores;
	private List menuItems;
	/**
	 * XWidgetListener instances; addListener skips null and duplicates, and clear empties the list
	 * after notifyCancelled.
	 */
	private List listeners=new ArrayList(2);
	/**
	 * Static, so it is shared by every widget; keyed by the font string as passed to loadTypeface,
	 * not by the resolved path.
	 */
	private static Hashtable typefaceCache=new Hashtable();
	private boolean cleared;
	private Context context;
	private String widgetDir;
	/**
	 * Set by lock and cleared by unlock; measure returns at once while it is true.
	 */
	private boolean suspended=false;
	private String packageName;
	private List hotspots;
	/**
	 * Percentage read from the "opacity" preference in loadSettings.
	 */
	public int opacity=100;
	public boolean enabled=true;
	public boolean showBounds;
	/** Set while the widget is open in the editor. */
	public boolean inEditor=false;
	/** Editor flag: draw each element's guide rectangle. */
	public boolean showGuides=false;
	public boolean editing=false;
	public boolean selected=false;
	/**
	 * Metadata store behind the description, version, author and name accessors; clear nulls its
	 * fields.
	 */
	private WidgetInfo config=new WidgetInfo();
	/**
	 * The width and height setters clamp to at least 1; the bound size is only stored and
	 * returned.
	 */
	private int width=10;
	private int height=10;
	private int boundWidth=10;
	private int boundHeight=10;
	/**
	 * Elements, cores and menu items use synchronized lists; hotspots use a plain list.
	 */
	public AbstractWidget(Context context,String folderName,int widgetId) {
		this.setContext(context);
		this.setWidgetId(widgetId);
		this.setFolderName(folderName);
		this.screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		this.screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		this.setElements(Collections.synchronizedList(new ArrayList()));
		this.setCores(Collections.synchronizedList(new ArrayList()));
		this.setMenuItems(Collections.synchronizedList(new ArrayList()));
		this.setHotspots(new ArrayList());
	}
	public List getHotspots() {
		return hotspots;
	}
	public List getMenuItems() {
		return menuItems;
	}
	public String getDescription() {
		return config.description;
	}
	public boolean isHotspotsInited() {
		return hotspotsInited;
	}
	public String getVersion() {
		return config.version;
	}
	public int getBoundWidth() {
		return boundWidth;
	}
	public int getBoundHeight() {
		return boundHeight;
	}
	public String getTag() {
		return tag;
	}
	public int getCategory() {
		return config.category;
	}
	public String getAuthorContact() {
		return config.authorContact;
	}
	public String getAuthorName() {
		return config.authorName;
	}
	public String getUpdateLog() {
		return config.updateLog;
	}
	public String getPortAuthorName() {
		return config.portAuthorName;
	}
	/**
	 * An empty or missing main file name is replaced by "main.xul" and written back into config,
	 * so later calls get the same name.
	 */
	public String getMainFile() {
		if (config.mainSrc == null || config.mainSrc.length() == 0) {
			config.mainSrc = "main.xul";
		}
		return config.mainSrc;
	}
	public Context getContext() {
		return context;
	}
	public int getDirtyLevel() {
		return dirtyLevel;
	}
	protected void notifyStart() {
		for (Iterator itr = listeners.iterator(); itr.hasNext();) {
			XWidgetListener l = (XWidgetListener) itr.next();
			l.onStart(this);
		}
	}
	protected void notifyLoaded() {
		for (Iterator itr = listeners.iterator(); itr.hasNext();) {
			XWidgetListener l = (XWidgetListener) itr.next();
			l.onLoaded(this);
		}
	}
	protected void notifyCancelled() {
		for (Iterator itr = listeners.iterator(); itr.hasNext();) {
			XWidgetListener l = (XWidgetListener) itr.next();
			XWLib.getInstance();
			// One task per listener holds its own listener reference, so the callbacks still run
			// after clear() empties the list right after this call.
			XWLib.mainHandler.post(new NotifyUpdateTask(this,l));
		}
	}
	/**
	 * Takes the success path of load, as if loading had finished without error.
	 */
	public void start() {
		load((Exception) null);
	}
	/**
	 * Position stored by setLeft/setTop and returned by getItemX/getItemY.
	 */
	private int itemX;
	private int itemY;
	private String folderName="";
	private List elements;
	private int widgetId;
	private String onClickCommand;
	private String tag="";
	private boolean hotspotsInited=false;
	boolean loaded=false;
	/**
	 * Set by measure before onLayout; onRenderFinished and clear reset it.
	 */
	boolean rendering=false;
	/**
	 * A value above 0 means a layout is pending; measure sets it back to 0 before laying out.
	 */
	private int dirtyLevel=0;
	/**
	 * True reads files from disk or from the app's assets; false reads from the widget package's
	 * assets. setPackageName sets it false and clear sets it back to true.
	 */
	private boolean useFileSystem=true;
	/**
	 * Reloads the core of each top-level element; load calls this before it starts the cores.
	 */
	public void initElements() {
		for (Iterator itr=getElements().iterator(); itr.hasNext();) {
			((WidgetElement)itr.next()).reloadCore();
		}
	}
	public void reload() {
		cleared=false;
		// Suspends the widget so measure skips any invalidation while the lists are rebuilt; load
		// unlocks again.
		lock();
		// The config file is read before the main file name is built below, so a main file name it
		// sets is already in place.
		String infoFileName=getWidgetDir() + "/widget.xwl";
		WidgetXmlLoader.loadWidgetConfig(infoFileName,this);
		// Remove all existing elements
		for (Iterator itr=getElements().iterator(); itr.hasNext();) {
			((WidgetElement)itr.next()).releaseBitmaps();
		}
		// Bitmaps are released before the list is emptied, because afterwards the elements can no
		// longer be reached here.
		getElements().clear();
		getMenuItems().clear();
		for (Iterator itr=getCores().iterator(); itr.hasNext();) {
			((BaseCore)itr.next()).destroy();
		}
		getCores().clear();
		getHotspots().clear();
		// getWidgetDir ends in "/", so a folder "clock" with the default main file gives the
		// widgets directory plus "clock/main.xul".
		String fileName=getWidgetDir() + getMainFile();
		Log.d("Xwidget.load",this.toString()+" : xul filename = "+fileName);
		WidgetXmlLoader.startLoading(fileName,this);
		loadSettings();
	}
	protected void notifyError(Exception error) {
		for (Iterator itr=listeners.iterator(); itr.hasNext();) {
			XWidgetListener l=(XWidgetListener)itr.next();
			l.onError(this,error);
		}
	}
	/**
	 * Reads the display settings from this widget's preference file and ends with invalidate(), so
	 * new values lead to a layout.
	 */
	public void loadSettings() {
		rotation=readInt("rotate",0);
		scale=readInt("scale",100);
		opacity=readInt("opacity",100);
		onClickCommand=readString("onClick",null);
		usesLocalLang=readBoolean("usesLocalLang",false);
		Log.i(this.toString() + ".reloadIni","onClick=" + onClickCommand);
		// A stored scale of 5 becomes 10; values of 10 and above are kept.
		if (scale < 10) {
			scale=10;
		}
		try {
			// Align is stored as a string: " 2 " parses to 2, and text that does not parse falls
			// back to 0.
			align=Integer.parseInt(readString("align","0").trim());
		} catch (NumberFormatException e) {
			align=0;
			e.printStackTrace();
		}
		invalidate();
	}
	public String getPortAuthorContact() {
		return config.portAuthorContact;
	}
	public void setPortAuthorContact(String arg0) {
		config.portAuthorContact=arg0;
	}
	protected void allocateBitmap() {
	}
	public void setElements(List c) {
		elements=c;
	}
	public void setHotspotsInited(boolean arg0) {
		hotspotsInited=arg0;
	}
	public void setMenuItems(List arg0) {
		menuItems=arg0;
	}
	public void setBoundWidth(int arg0) {
		this.boundWidth=arg0;
	}
	/**
	 * Also drops the cached widget directory, so the next getWidgetDir call rebuilds it from the
	 * new folder.
	 */
	public void setFolderName(String folderName) {
		this.folderName=folderName;
		config.folderName=folderName;
		setWidgetDir(null);
	}
	public void setDescription(String arg0) {
		config.description=arg0;
	}
	public void setBoundHeight(int arg0) {
		this.boundHeight=arg0;
	}
	public void setVersion(String arg0) {
		config.version=arg0;
	}
	public void setCategory(int category) {
		config.category=category;
	}
	public void setDirtyLevel(int dirtyLevel) {
		this.dirtyLevel=dirtyLevel;
	}
	/**
	 * Any positive level lets the next measure run.
	 */
	public void markDirty() {
		setDirtyLevel(getDirtyLevel() + 1);
	}
	public void setTag(String tag) {
		this.tag=tag;
	}
	public void setAuthorContact(String arg0) {
		config.authorContact=arg0;
	}
	public void setAuthorName(String arg0) {
		config.authorName=arg0;
	}
	public void setUpdateLog(String arg0) {
		config.updateLog=arg0;
	}
	public void setPortAuthorName(String arg0) {
		config.portAuthorName=arg0;
	}
	@Override
	public String getName() {
		return config.name;
	}
	@Override
	public void setName(String label) {
		config.name=label;
	}
	public Bitmap getBitmap() {
		return null;
	}
	public void setHotspots(ArrayList arg0) {
		hotspots=arg0;
	}
	/**
	 * lock, unlock and paint synchronize on this widget, so lock waits for a paint that is in
	 * progress.
	 */
	public synchronized void lock() {
		setSuspended(true);
	}
	public synchronized void unlock() {
		setSuspended(false);
	}
	protected void setCores(List c) {
		cores=c;
	}
	public void onStart() {
	}
	public void setSuspended(boolean b) {
		suspended=b;
	}
	@Override
	public void inflate(AbstractWidget container) {
	}
	@Override
	public AbstractWidget getParent() {
		// The widget is the root of its own element tree.
		return this;
	}
	/**
	 * Returns false for null or for an element already in the top-level list, which is checked
	 * with contains. Otherwise it detaches the element from its old parent and clamps the index:
	 * with 4 elements, -3 becomes 0 and 9 becomes 4, which appends.
	 */
	public boolean insertElement(int index,WidgetElement element) {
		if (element == null) {
			return false;
		}
		if (containsElement(element)) {
			return false;
		}
		// make sure we detach it from it's old ancestor
		if (element.getParentElement() != null) {
			element.getParentElement().removeChild(element);
		}
		element.setParent((WidgetElement)null);
		if (index < 0) {
			index=0;
		}
		if (index > getElementCount()) {
			index=getElementCount();
		}
		getElements().add(index,element);
		return true;
	}
	public boolean removeElement(WidgetElement element) {
		// The parent is cleared even when the element is not in the list; the return value tells
		// whether it was removed.
		element.setParent((WidgetElement)null);
		return getElements().remove(element);
	}
	@Override
	protected boolean parseAttributes(AttributeSet attributeSet) {
		// Missing attributes keep the current size, and the setters raise anything below 1 to 1.
		this.setWidth(attributeSet.getAttributeIntValue(null,"width",width));
		this.setHeight(attributeSet.getAttributeIntValue(null,"height",height));
		return super.parseAttributes(attributeSet);
	}
	public boolean addElement(WidgetElement element) {
		return insertElement(getElementCount(),element);
	}
	public boolean isUsingFileSystem() {
		return useFileSystem;
	}
	public void layout() {
		measure((Rect) null);
	}
	/**
	 * Pre-order depth-first walk with an explicit stack. Children are pushed in reverse so they
	 * pop in list order: top-level A (children A1, A2) then B gives A, A1, A2, B.
	 */
	public List getAllElements() {
		List v=new ArrayList();
		Stack stack=new Stack();
		for (int i=this.getElements().size() - 1; i >= 0; i--) {
			stack.push(this.getElements().get(i));
		}
		while (stack.size() > 0) {
			WidgetElement element=(WidgetElement)stack.pop();
			v.add(element);
			for (int i=element.getChildren().size() - 1; i >= 0; i--) {
				stack.push(element.getChildren().get(i));
			}
		}
		return v;
	}
	public void onResize(int newWidth,int newHeight) {
	}
	@Override
	public int getItemX() {
		return this.itemX;
	}
	@Override
	public int getItemY() {
		return this.itemY;
	}
	protected void setWidgetDir(String widgetDir) {
		this.widgetDir=widgetDir;
	}
	/**
	 * Counts the top-level elements and adds each one's countDescendants.
	 */
	public int getTotalCount() {
		int count=getElements().size();
		for (int i=0,size=getElements().size(); i < size; i++) {
			WidgetElement widget=(WidgetElement)getElements().get(i);
			count+=widget.countDescendants();
		}
		return count;
	}
	public Bitmap getDefaultImage() {
		return loadImage("Default.png");
	}
	public Bitmap loadImage(String fileName) {
		if (fileName == null) {
			return null;
		}
		return BitmapLoader.decodeBitmap(new XWidgetInputSource(this,fileName));
	}
	public String getOnClick() {
		return onClickCommand;
	}
	/**
	 * Clears the flag set by measure() and runs the layout requested while the paint ran, if any.
	 */
	public void onRenderFinished(int result,Exception error) {
		rendering=false;
		layout();
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context, not from an activity. The widget id goes in the "appWidgetId" extra.
	 */
	public void openMenu() {
		Intent i=new Intent(context,XWMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.putExtra("appWidgetId",widgetId);
		context.getApplicationContext().startActivity(i);
	}
	public void runOnClick() {
		runCommand(onClickCommand);
	}
	/**
	 * The core is inflated with this widget before it joins the list; a null core is ignored.
	 */
	public void addCore(BaseCore core) {
		if (core == null) {
			return;
		}
		Log.d(this.toString(),"add core=" + core.getName());
		core.inflate(this);
		cores.add(core);
	}
	/**
	 * Refreshes only the enabled cores, without touching their timers.
	 */
	public void resumeCores() {
		for (Iterator itr=cores.iterator(); itr.hasNext();) {
			BaseCore core=(BaseCore)itr.next();
			if (core != null && core.isEnabled()) core.refreshNow();
		}
	}
	/**
	 * True when either the global setting or this widget's "usesLocalLang" preference is on.
	 */
	public boolean isLocalLangEnabled() {
		return XWLib.useLocalLang || usesLocalLang;
	}
	/**
	 * Checks top-level elements in list order. drawChildren paints index 0 last, so the first hit
	 * is the topmost element. The point is made local to that element: (50,40) in an element at
	 * left 30, top 10 becomes (20,30).
	 */
	public WidgetElement findElementAt(int mx, int my) {
		for (Iterator itr=this.getElements().iterator(); itr.hasNext();) {
			WidgetElement widget=(WidgetElement)itr.next();
			if (widget.isVisibleNow() && widget.containsPoint(mx,my)) {
				int subx=mx - widget.left;
				int suby=my - widget.top;
				return widget.findChildAt(subx,suby);
			}
		}
		return null;
	}
	/**
	 * Returns the first core whose name matches exactly; a null or empty name gives null.
	 */
	public BaseCore findCoreByName(String name) {
		if (name == null || name.length() == 0) return null;
		for (Iterator itr=cores.iterator(); itr.hasNext();) {
			BaseCore core=(BaseCore)itr.next();
			if (name.equals(core.getName())) return core;
		}
		return null;
	}
	public String readString(String key,String defaultValue) {
		return XWLib.getStringPreference("widget" + getWidgetId(),getContext(),key,defaultValue);
	}
	/**
	 * Pivots are fractions of the size (paint multiplies them by width and height); the widget is
	 * only invalidated when the value changes.
	 */
	public void setPivotX(float pivotX) {
		if (this.pivotX != pivotX) {
			this.pivotX=pivotX;
			this.invalidate();
		}
	}
	public void setPivotY(float pivotY) {
		if (this.pivotY != pivotY) {
			this.pivotY=pivotY;
			this.invalidate();
		}
	}
	@Override
	public void setHeight(int newHeight) {
		// 0 or -5 becomes 1.
		this.height=newHeight < 1 ? 1 : newHeight;
	}
	/**
	 * Dirty level 100 only marks the widget as dirty, so measure's dirtyLevel guard lets this layout through.
	 */
	public void invalidate() {
		setDirtyLevel(100);
		this.layout();
	}
	public float readFloat(String key,float defaultValue) {
		return XWLib.getFloatPreference("widget" + getWidgetId(),getContext(),key,defaultValue);
	}
	public int readInt(String key,int defaultValue) {
		return XWLib.getIntPreference("widget" + getWidgetId(),getContext(),key,defaultValue);
	}
	public boolean readBoolean(String key,boolean defaultValue) {
		return XWLib.getBooleanPreference("widget" + getWidgetId(),getContext(),key,defaultValue);
	}
	protected void notifyBitmap(Bitmap bitmap) {
		for (Iterator itr=listeners.iterator(); itr.hasNext();) {
			XWidgetListener l=(XWidgetListener)itr.next();
			l.onBitmapReady(this,bitmap);
		}
	}
	public int getWidgetId() {
		return widgetId;
	}
	/**
	 * Rotation is in degrees around the pivot point: with width 200 and pivotX 0.5 the x centre is
	 * 100. The overlay is drawn after the children so it lies on top.
	 */
	public synchronized void paint(Canvas canvas) {
		StyleUtils.markTime();
		if (rotation != 0) {
			canvas.rotate(rotation,pivotX * getWidth(),pivotY * getHeight());
		}
		drawChildren(canvas);
		drawOverlay(canvas);
		Log.i(this.toString(),"paint use time(ms):" + StyleUtils.elapsedSinceMark());
	}
	/**
	 * On success it posts the loaded notification, initialises the elements, starts the cores,
	 * unlocks, invalidates and posts the start notification. unlock must come before invalidate,
	 * because measure returns early while the widget is suspended.
	 */
	public void load(Exception error) {
		if (error == null) {
			XWLib.mainHandler.post(new NotifyLoadedTask(this));
			initElements();
			Log.d(this.toString(),"Start to run xwidget");
			for (Iterator itr=getCores().iterator(); itr.hasNext();) {
				BaseCore core=(BaseCore)itr.next();
				if (core != null) {
					// Every core is activated and resumed. Enabled cores also start their timer,
					// refresh at once and get setTimer(true) when they are not yet scheduled.
					core.setActive(true);
					core.onResume();
					if (core.isEnabled()) {
						core.startTimerIfEnabled();
						core.refreshNow();
						if (!core.isScheduled()) {
							core.setTimer(true);
						}
					}
				}
			}
			unlock();
			invalidate();
			XWLib.mainHandler.post(new NotifyStartTask(this));
			return;
		}
		// Error path: listeners are told on the main handler, and the widget unlocks and shows the
		// message as a text element, so the failure is visible in the widget itself.
		XWLib.mainHandler.post(new NotifyErrorTask(this,error));
		unlock();
		// show the error message inside the widget
		TextWidget errorText=new TextWidget(this);
		errorText.setText("Widget loding error:" + error.getLocalizedMessage());
		addElement(errorText);
		invalidate();
	}
	/**
	 * Switches to package assets only when a package context can be created; a null name leaves
	 * useFileSystem unchanged.
	 */
	public void setPackageName(String packageName) {
		this.packageName=packageName;
		if (packageName != null && getPackageContext() != null) {
			useFileSystem=false;
		}
	}
	/**
	 * Also stores the command under the "onClick" preference, which loadSettings reads back.
	 */
	public void setOnClick(String command) {
		this.onClickCommand=command;
		writeString("onClick",command);
	}
	public boolean isSuspended() {
		return suspended;
	}
	public List getCores() {
		return cores;
	}
	public void writeInt(String key,int value) {
		XWLib.setIntPreference("widget" + getWidgetId(),getContext(),key,value);
	}
	public void writeBoolean(String key,boolean value) {
		XWLib.setBooleanPreference("widget" + getWidgetId(),getContext(),key,value);
	}
	/**
	 * A null command means "!openMenu". Text after the first '=' is the target, split on commas:
	 * "!open=@" opens ShortcutCoreActivity with "nocore" set, and "!open=X" passes X to startUri.
	 * Command names are compared case-insensitively; unknown commands return false.
	 */
	public boolean runCommand(String cmd) {
		// now format the command
		String target=null;
		String[] args=null;
		if (cmd == null) cmd="!openMenu";
		if (cmd.contains("=")) {
			target=cmd.substring(cmd.indexOf('=') + 1);
			args=target.split(",");
			cmd=cmd.substring(0,cmd.indexOf('='));
		}
		Log.d(this.toString(),"doCmd:" + cmd + "=" + target);
		if ("!openMenu".equalsIgnoreCase(cmd) || cmd == null) {
			openMenu();
			return true;
		} else if ("!open".equalsIgnoreCase(cmd)) {
			if (args != null && args.length > 0) {
				if ("@".equals(args[0])) {
					Intent i=new Intent(this.getContext(),ShortcutCoreActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("nocore",true);
					i.putExtra("appWidgetId",this.getWidgetId());
					return ShortCutCore.startActivitySafely(i,(Object)null);
				} else {
					return ShortCutCore.startUri(args[0],Integer.valueOf(0));
				}
			} else {
				openMenu();
				return true;
			}
		} else {
			return false;
		}
	}
	public void writeString(String key,String value) {
		XWLib.setStringPreference("widget" + getWidgetId(),getContext(),key,value);
	}
	@Override
	public String toString() {
		// Used as the log tag in this class: name, a slash, then the widget id.
		return this.getName() + "/" + this.getWidgetId();
	}
	public boolean containsElement(WidgetElement element) {
		return getElements().contains(element);
	}
	/**
	 * x and y must be above 0 and at most the size: (0,5) misses, (width,height) hits.
	 */
	@Override
	public boolean hitTest(int x, int y) {
		return 0 < x && 0 < y && x <= this.getWidth() && y <= this.getHeight();
	}
	/**
	 * Adds each element's name and then its descendants' names, in pre-order.
	 */
	public void collectNames(List v) {
		for (Iterator itr=getElements().iterator(); itr.hasNext();) {
			WidgetElement widgetElement=(WidgetElement)itr.next();
			v.add(widgetElement.getName());
			widgetElement.collectNames(v);
		}
	}
	@Override
	public void setLeft(int left) {
		itemX=left;
	}
	@Override
	public void setTop(int top) {
		itemY=top;
	}
	@Override
	public int getHeight() {
		return height;
	}
	@Override
	public int getWidth() {
		return width;
	}
	@Override
	public String getTagName() {
		return "window";
	}
	/**
	 * Returns the first visible hotspot in list order that contains the point, or null.
	 */
	public Hotspot findHotspot(int x,int y) {
		for (Iterator itr=getHotspots().iterator(); itr.hasNext();) {
			Hotspot hotspot=(Hotspot)itr.next();
			if (!hotspot.isVisible() || !hotspot.hitTest(x,y)) {
				continue;
			}
			return hotspot;
		}
		return null;
	}
	public void clickAt(int x,int y) {
		Hotspot hotspot=findHotspot(x,y);
		if (hotspot != null) {
			hotspot.fireClick();
		}
	}
	/**
	 * Runs at most once per invalidate(). It is skipped while suspended, while a layout is in
	 * progress, when not dirty, while the screen is off or with no SD card. The dirtyLevel reset and the
	 * rendering flag block re-entry until onRenderFinished or clear resets rendering; a request made
	 * meanwhile keeps the dirtyLevel set, so onRenderFinished runs it once the paint ends.
	 */
	public void measure(Rect area) {
		if (isSuspended()) return;
		if (rendering) return;
		if (getDirtyLevel() <= 0) return;
		if (XWLib.screenOff) return;
		if (!XWLib.isSdCardMounted()) return;
		setDirtyLevel(0);
		rendering=true;
		onLayout(area);
	}
	/**
	 * Does the actual layout and rendering; measure passes it the area it received, and layout()
	 * passes null.
	 */
	public abstract void onLayout(Rect area);
	public void addListener(XWidgetListener widgetAdapter) {
		if (widgetAdapter != null && !listeners.contains(widgetAdapter))
			listeners.add(widgetAdapter);
	}
	/**
	 * Copies every metadata field. The package name is taken from the config's context when it has
	 * one. folderName is copied only when it is non-null, and only into config, not into the
	 * folderName field.
	 */
	public void applyConfig(WidgetInfo config) {
		if (config == null) {
			return;
		}
		this.config.authorContact=config.authorContact;
		this.config.authorName=config.authorName;
		this.config.category=config.category;
		this.config.description=config.description;
		this.config.mainSrc=config.mainSrc;
		this.config.name=config.name;
		this.config.context=config.context;
		this.config.portAuthorContact=config.portAuthorContact;
		this.config.portAuthorName=config.portAuthorName;
		this.config.updateLog=config.updateLog;
		this.config.version=config.version;
		this.config.directory=config.directory;
		if (this.config.context != null) {
			this.packageName=this.config.context.getPackageName();
		}
		if (config.folderName != null) {
			this.config.folderName=config.folderName;
		}
	}
	private boolean usesLocalLang=false;
	/**
	 * Paints from the last element to the first, so index 0 ends up on top.
	 */
	public void drawChildren(Canvas canvas) {
		for (int i=getElements().size() - 1; i >= 0; i--) {
			WidgetElement element=(WidgetElement)getElements().get(i);
			element.draw(canvas);
		}
	}
	public int getElementCount() {
		return getElements().size();
	}
	public List getElements() {
		return elements;
	}
	/**
	 * Display size in pixels, taken from the display metrics in the constructor.
	 */
	int screenWidth;
	int screenHeight;
	public int rotation=0;
	float pivotX=0.5f;
	float pivotY=0.5f;// in unit
	/**
	 * Percentage; loadSettings keeps it at 10 or more.
	 */
	public int scale=100;
	public int align=0;
	public void setWidgetId(int appWidgetId) {
		this.widgetId=appWidgetId;
	}
	public String resolvePath(String resource) {
		String fileName=null;
		if (resource.startsWith("/storage/")) {
			fileName=resource;
		} else if (XWLib.fileExists(resource)) {
			fileName=resource;
		} else if (resource.startsWith("xw://")) {
			fileName=resource.substring(5);
		} else if (resource.startsWith("/")) {
			String testFile=XWLib.getAppDirectory() + resource;
			if (XWLib.fileExists(testFile)) {
				fileName=testFile;
			} else {
				fileName=getWidgetDir() + resource;
			}
		} else {
			fileName=getWidgetDir() + resource;
		}
		return fileName;
	}
	/**
	 * Checks each top-level element and then its subtree before moving to the next one, and
	 * returns the first exact name match. A blank name gives null.
	 */
	public WidgetElement findElementByName(String serviceName) {
		if (serviceName == null || serviceName.trim().equals("")) return null;
		WidgetElement target;
		for (Iterator itr=this.getElements().iterator(); itr.hasNext();) {
			WidgetElement ws=(WidgetElement)itr.next();
			if (ws.getName().equals(serviceName)) return ws;
			target=ws.findByName(serviceName);
			if (target != null) return target;
		}
		return null;
	}
	/**
	 * Gives null when no stream opens; a failed decode returns whatever decodeStream returned.
	 */
	public Bitmap loadBitmap(String fileName,BitmapFactory.Options options) {
		InputStream is=openStream(fileName);
		if (is == null) return null;
		Bitmap b=null;
		try {
			b=BitmapFactory.decodeStream(is,null,options);
			is.close();
		} catch (IOException e) {
		}
		return b;
	}
	public InputStream openStream(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		fileName=fileName.replace("\\","/");
		if (useFileSystem) {
			if (fileName.startsWith("xw://")) {
				try {
					return getContext().getAssets().open(fileName.substring(5));
				} catch (IOException e1) {
					return null;
				}
			}
			File file=null;
			if (fileName.startsWith("/storage/") || XWLib.fileExists(fileName)) {
				file=new File(fileName);
			} else if (fileName.startsWith("/")) {
				if (XWLib.fileExists(fileName)) {
					file=new File(fileName);
				} else if (XWLib.fileExists(XWLib.getAppDirectory() + fileName)) {
					file=new File(XWLib.getAppDirectory() + fileName);
				} else if (XWLib.fileExists(getWidgetDir() + fileName)) {
					file=new File(getWidgetDir() + fileName);
				}
			} else {
				file=new File(getWidgetDir() + fileName);
			}
			if (file == null || !file.exists()) {
				return null;
			}
			InputStream is=null;
			try {
				is=new FileInputStream(file);
			} catch (FileNotFoundException ex) {
			}
			return is;
		} else {
			if (packageName == null) return null;
			try {
				return getPackageContext().getAssets().open(getWidgetDir() + fileName);
			} catch (IOException e) {
				return null;
			}
		}
	}
	/**
	 * A cached typeface is returned without resolving the path again. In package mode it returns
	 * null, and caches nothing, when there is no package context.
	 */
	public Typeface loadTypeface(String font) {
		Typeface typeface=(Typeface)typefaceCache.get(font);
		if (typeface == null) {
			if (isUsingFileSystem()) {
				String path=resolvePath(font);
				if (font.startsWith("xw://")) {
					typeface=Typeface.createFromAsset(getContext().getAssets(),path);
				} else {
					typeface=Typeface.createFromFile(path);
				}
			} else {
				if (getPackageContext() == null) return null;
				typeface=Typeface.createFromAsset(getPackageContext().getAssets(),getWidgetDir() + font);
			}
			typefaceCache.put(font,typeface);
		}
		return typeface;
	}
	/**
	 * Only when showBounds is set: dims the whole widget with black at alpha 90 of 255, then draws
	 * each hotspot's preview.
	 */
	public void drawOverlay(Canvas canvas) {
		if (!showBounds) {
			return;
		}
		Paint p=new Paint();
		p.setColor(Color.argb(90,0,0,0));
		canvas.drawRect(0,0,this.getWidth(),this.getHeight(),p);
		for (Iterator itr=getHotspots().iterator(); itr.hasNext();) {
			Hotspot hotspot=(Hotspot)itr.next();
			hotspot.drawPreview(canvas);
		}
	}
	/**
	 * Created once with CONTEXT_IGNORE_SECURITY and cached in config; null when there is no
	 * package name or the package is not found.
	 */
	public Context getPackageContext() {
		if (config.context != null) {
			return config.context;
		}
		if (getWidgetPackageName() == null) {
			return null;
		}
		try {
			config.context=getContext().createPackageContext(getWidgetPackageName(),
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(this.toString(),"no package with name:" + getWidgetPackageName(),e);
			return null;
		}
		return config.context;
	}
	public String getWidgetPackageName() {
		return packageName;
	}
	public void setContext(Context context) {
		this.context=context;
	}
	public String getFolderName() {
		return folderName;
	}
	@Override
	public void setWidth(int newWidth) {
		this.width=newWidth < 1 ? 1 : newWidth;
	}
	/**
	 * Elements are released and cores destroyed before their lists are emptied. notifyCancelled runs
	 * before the listeners are dropped so each one is still told.
	 */
	public void clear() {
		for (Iterator itr=getElements().iterator(); itr.hasNext();) {
			((WidgetElement)itr.next()).releaseBitmaps();
		}
		getElements().clear();
		for (Iterator itr=cores.iterator(); itr.hasNext();) {
			((BaseCore)itr.next()).destroy();
		}
		getCores().clear();
		getMenuItems().clear();
		getHotspots().clear();
		// setFolderName(null) already drops the cached widget dir.
		setFolderName((String) null);
		setWidgetDir((String) null);
		setName((String) null);
		// Reset so a later measure is not blocked by a layout that never finished.
		rendering=false;
		useFileSystem=true;
		WidgetInfo info=this.config;
		info.authorContact=null;
		info.authorName=null;
		info.category=0;
		info.description=null;
		info.updateLog=null;
		info.mainSrc=null;
		info.portAuthorContact=null;
		info.portAuthorName=null;
		info.context=null;
		info.directory=null;
		info.folderName=null;
		info.version=null;
		// drop the stored preferences of this widget
		context.getApplicationContext().getSharedPreferences("widget" + getWidgetId(),Context.MODE_PRIVATE).edit().clear().commit();
		cleared=true;
		notifyCancelled();
		listeners.clear();
	}
	/**
	 * Equality and hashCode both depend on the folder name and the widget id, so a widget must not
	 * change folder while it is a key in a hash-based collection.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (o instanceof AbstractWidget) {
			AbstractWidget other=(AbstractWidget)o;
			return (getFolderName() == null ? other.getFolderName() == null : getFolderName().equals(other.getFolderName())) && getWidgetId() == other.widgetId;
		}
		return false;
	}
	@Override
	public int hashCode() {
		return (getFolderName() == null ? 0 : getFolderName().hashCode()) * 10 + getWidgetId();
	}
	/**
	 * Built once and cached. On disk it is the widgets directory plus the folder and "/". For a
	 * package it is the folder the package reports, or "Widgets" when that is null, with "/" added
	 * unless it is empty: folder "clock" gives "Widgets/clock/".
	 */
	public String getWidgetDir() {
		if (widgetDir == null || widgetDir.length() == 0) {
			if (config.context == null) {
				widgetDir=XWLib.getWidgetsDirectory() + folderName + "/";
			} else {
				widgetDir=WidgetManager.getInstance()
						.readPackageWidgetFolder(config.context);
				if (widgetDir == null) {
					widgetDir="Widgets";
				}
				if (widgetDir.length() > 0) {
					widgetDir+="/";
				}
				widgetDir+=folderName + "/";
			}
		}
		return widgetDir;
	}
}
