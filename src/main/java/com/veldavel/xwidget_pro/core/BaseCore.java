/*
 * Base class of the widget's data sources ("cores"). Each core keeps a case-insensitive map of
 * named values and a list of the WidgetElements bound to it, and decides when those elements are
 * redrawn. refresh leads to startUpdate, which marks the core loading, can update its children
 * first, and starts a StartupThread; onDataChanged picks doUpdate or loadCachedData, and
 * subclasses publish their values with setProperty. Children render their format text through
 * resolveValue, whose ${...} labels come back through resolve and getProperty. Timed cores run a
 * java.util.Timer whose ChildUpdateTask posts to the main handler, while minute-change cores sit
 * in a static list that refreshAll walks.
 */
package com.veldavel.xwidget_pro.core;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.view.CalendarWidget;
import com.veldavel.xwidget_pro.view.WidgetElement;
import com.veldavel.xwidget_pro.util.HttpUtils;
import com.veldavel.xwidget_pro.util.PlaceholderResolver;
import com.veldavel.xwidget_pro.util.PlaceholderTemplate;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseCore extends XmlElement implements PlaceholderResolver {
	/**
	 * ChildUpdateTask fills this with a new Message on each tick.
	 */
	Message updateMessage;
	/**
	 * The WidgetElements rendered from this core; addChild keeps duplicates out of it.
	 */
	private ArrayList children;
	private boolean enabled = true;
	/**
	 * Timer period in milliseconds; setTimer raises any value from 1 to 999 to 1000, and 0 means
	 * no timer.
	 */
	private int interval = 1000;
	private boolean autoUpdate = true;
	/**
	 * Command that onUpdateComplete passes to XWLib.handleCommand; null or empty runs nothing.
	 */
	private String onUpdateScript = "";
	/**
	 * When true the core has no timer of its own, is kept in instances and is refreshed only
	 * through refreshAll.
	 */
	private boolean onlyOnMinuteChange = true;
	public AbstractWidget app = null;
	boolean suspended = false;
	private boolean active = false;
	private PendingIntent pendingIntent = null;
	private Timer updateTimer = null;
	private TimerTask updateTask;
	public boolean asyncUpdate = false;
	/**
	 * Set by startUpdate; children whose format is ${isloadingobj} are shown while it is true.
	 */
	public boolean loading = false;
	public long lastUpdate = 0;
	/**
	 * Keys are stored lower-cased, so setProperty and getProperty ignore case.
	 */
	private Map properties = new HashMap();
	/**
	 * Shared list of minute-change cores, created on first use by setOnlyOnMinuteChange.
	 */
	private static List instances;
	/**
	 * Set by cores whose data comes from the network; without a network they load their cache
	 * instead of updating.
	 */
	protected boolean requiresNetwork = false;

	/**
	 * Starts the intent from the application context; when no activity matches, it shows a short
	 * toast and returns false instead of throwing.
	 */
	public static boolean startActivitySafely(Intent intent, Object handler) {
		boolean result = true;
		try {
			XWLib.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException exc) {
			result = false;
			Toast.makeText(XWLib.getInstance(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Parses an intent URI with no flags, such as one made by Intent.toUri(0); a malformed string
	 * returns false and starts nothing.
	 */
	public static boolean startUri(String uri, Object handler) {
		try {
			Intent intent = Intent.parseUri(uri, 0);
			return startActivitySafely(intent, handler);
		} catch (URISyntaxException exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Refreshes every core in instances, which are the minute-change cores; does nothing before
	 * the first core registers.
	 */
	public static void refreshAll() {
		if (instances == null)
			return;
		for (Iterator iter = instances.iterator(); iter.hasNext();) {
			BaseCore core = (BaseCore) iter.next();
			core.refreshNow();
		}
	}

	public BaseCore(AbstractWidget app) {
		this.app = app;
		this.children = new ArrayList();
	}

	public void startTimerIfEnabled() {
		if (this.enabled)
			setTimer(true);
	}

	public void refreshNow() {
		refresh(false);
	}

	public void onUpdateStart() {

	}

	public boolean canUpdate() {
		// No update without a widget, while inactive or suspended, or while the screen is off.
		return this.app != null && this.isActive() && !this.suspended && !XWLib.screenOff;
	}

	/**
	 * Mode 1 of updateChildren, which only shows or hides loading indicators.
	 */
	public void refreshLoadingChildren() {
		this.updateChildren(1);
	}

	/**
	 * Mode 0 re-renders the templated children, and is skipped entirely while the screen is off.
	 */
	public void refreshChildren() {
		if (XWLib.screenOff) return;
		this.updateChildren(0);
	}

	public ArrayList getChildren() {
		return this.children;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int getInterval() {
		return this.interval;
	}

	public boolean isOnlyOnMinuteChange() {
		return this.onlyOnMinuteChange;
	}

	public boolean isActive() {
		return this.active;
	}

	public final void persist() {
		this.saveState();
	}

	/**
	 * Settings are stored under the core's name, so property "interval" of a core named "ram" is
	 * read from "ram.interval"; the other get and put methods use the same key.
	 */
	public int getIntProperty(String name, int def) {
		return this.app.readInt(this.getName() + "." + name, def);
	}

	public BaseCore setProperty(String name, Object value) {
		this.properties.put(name.toLowerCase(), value);
		return this;
	}

	public String getAttribute(AttributeSet attr, String name, String defaultValue) {
		// The attribute is looked up with no namespace, and a missing one yields defaultValue.
		String v = attr.getAttributeValue(null, name);
		if (v == null)
			v = defaultValue;
		return v;
	}

	/**
	 * Without a widget or with empty text the result is ""; otherwise PlaceholderTemplate renders
	 * the text with this core as resolver, so each label is answered by resolve.
	 */
	public String resolveValue(WidgetElement source, String text) {
		if (this.app == null) return "";
		if (text == null || text.length() == 0 || "".equals(text)) return "";
		text = PlaceholderTemplate.renderTemplate(text, this);
		return text;
	}

	/**
	 * A core that needs the network reads its cache when there is no connection; every other case
	 * runs doUpdate.
	 */
	public void onDataChanged() {
		if (this.app == null)
			return;
		if (this.requiresNetwork && !HttpUtils.isNetworkAvailable(this.app.getContext()))
			this.loadCachedData();
		else
			this.doUpdate();
	}

	/**
	 * Reads the core's data; runs on the StartupThread.
	 */
	public void doUpdate() {
	}

	/**
	 * Reads the data kept from the last update, for cores that need the network.
	 */
	public void loadCachedData() {
	}

	/**
	 * Runs the onUpdate script of the core's XML once the data is read.
	 */
	protected void onUpdateComplete() {
		if (this.onUpdateScript != null && this.onUpdateScript.length() > 0)
			XWLib.handleCommand(this.app, this.onUpdateScript);
	}

	protected boolean matches(String s, String other) {
		return s.equalsIgnoreCase(other);
	}

	@Override
	public void inflate(AbstractWidget app) {
		this.app = app;
	}

	public void addChild(WidgetElement widget) {
		// Does nothing until the core has a widget.
		if (this.app == null)
			return;
		// Duplicate children are ignored, and the child's core is set to this one.
		if (this.children.indexOf(widget) < 0)
			this.children.add(widget);
		if (widget.core != this)
			widget.setCore(this);
	}

	@Override
	public boolean parseAttributes(AttributeSet attr) {
		// Each attribute falls back to the field's current value, so field defaults hold when the
		// XML omits it.
		this.enabled = attr.getAttributeBooleanValue(null, "enabled", this.enabled);
		this.setOnUpdate(attr.getAttributeValue(null, "onUpdate"));
		this.interval = attr.getAttributeIntValue(null, "interval", this.interval);
		// This defaults to true except for CPU, memory and disk cores, which default to timed
		// updates.
		this.onlyOnMinuteChange = attr.getAttributeBooleanValue(null, "onlyUpdateWhenMinuteChange",
				!(this instanceof CpuCore || this instanceof MemoryCore || this instanceof DiskCore));
		// The setter is called so that the core joins or leaves instances and its timer starts or
		// stops to match the flag.
		this.setOnlyOnMinuteChange(this.onlyOnMinuteChange);
		return super.parseAttributes(attr);
	}

	public boolean handleAction(Object sender, String eventName) {
		return false;
	}

	protected boolean startsWithIgnoreCase(String p1, String p2) {
		return p1.toLowerCase(Locale.ENGLISH).startsWith(p2.toLowerCase(Locale.ENGLISH));
	}

	public boolean getBooleanProperty(String name, boolean def) {
		return this.app.readBoolean(this.getName() + "." + name, def);
	}

	@Override
	public String resolve(String label) {
		// A label with no stored value gives "", because getProperty returns "" for it; after
		// setProperty("Percent", 42), resolve("percent") returns "42".
		return getProperty(label).toString();
	}

	public void onLoadState() {
	}

	public void stop() {
		// Disabling also stops the timer through setEnabled; persist then lets subclasses save
		// their state.
		this.setEnabled(false);
		this.persist();
	}

	public void setInterval(int interval) {
		// Setting the current value again changes nothing; a value of 0 or below stops the timer
		// and stores 0.
		if (this.interval == interval) return;
		if (interval <= 0) {
			this.setTimer(false);
			this.interval = 0;
		} else {
			/*修改定时出发更新时间对于按分钟触发类型的core没有任何意义*/
			if (this.isOnlyOnMinuteChange()) {
				this.interval = interval;
				return;
			}
			// A java.util.Timer keeps the period it was scheduled with, so an enabled timed core
			// is stopped and restarted to take the new interval.
			boolean restart = this.enabled;
			if (restart)
				this.setTimer(false);
			this.interval = interval;
			if (restart)
				this.setTimer(restart);
		}
	}

	/**
	 * Hands the mode to UpdateModeTask on the main handler: 1 refreshes, 10 re-renders children,
	 * 11 updates loading indicators. Nothing is posted while the screen is off.
	 */
	protected void postUpdate(int mode) {
		if (XWLib.screenOff) return;
		XWLib.getInstance();
		Handler h = XWLib.mainHandler;
		h.post(new UpdateModeTask(this, mode));
	}

	public void removeChild(WidgetElement widget) {
		if (this.app == null)
			return;
		// The child's link to the core is cleared before it leaves the list.
		widget.core = null;
		this.children.remove(widget);
	}

	public void putIntProperty(String name, int value) {
		this.app.writeInt(this.getName() + "." + name, value);
	}

	public void putBooleanProperty(String name, boolean value) {
		this.app.writeBoolean(this.getName() + "." + name, value);
	}

	/**
	 * Returns without change when there is no widget, when the interval is 0, when the core is
	 * inactive, or when it updates on minute change.
	 */
	public synchronized void setTimer(boolean start) {
		if (this.app == null)
			return;
		if (this.interval <= 0)
			return;
		if (!this.isActive())
			return;
		if (this.isOnlyOnMinuteChange())
			return;
		// For example, an interval of 250 becomes 1000 here, and 1000 is the value kept.
		if (this.interval > 0 && this.interval < 1000)
			this.interval = 1000;
		if (start) {
			// A running timer is kept, so repeated starts never schedule a second task.
			if (this.updateTimer != null)
				return;
			this.updateTimer = new Timer();
			// The first tick comes one interval after the start, then one every interval.
			this.updateTask = new ChildUpdateTask(this);
			if (this.updateTimer != null && this.updateTask != null)
				this.updateTimer.schedule(this.updateTask, this.interval, this.interval);
		} else {
			// The task is cancelled before the timer, and purge clears cancelled tasks from the
			// timer's queue; exceptions from cancelling are swallowed.
			if (this.updateTask != null) {
				this.updateTask.cancel();
				this.updateTask = null;
			}
			if (this.updateTimer != null) {
				try {
					this.updateTimer.cancel();
					this.updateTimer.purge();
				} catch (Exception e) {

				}
				this.updateTimer = null;
			}
		}
	}

	/**
	 * Modes: 0 re-renders each child, 1 only sets the visibility of loading indicators from
	 * loading, and 2 does both.
	 */
	public void updateChildren(int updateMode) {
		if (app == null) return;
		if (!this.isActive())
			return;
		// Only when the widget is not suspended is the loop wrapped in lock and unlock, followed
		// by one layout.
		boolean suspended = this.app.isSuspended();
		if (!suspended)
			this.app.lock();
		for (int i = 0; i < this.children.size(); i++) {
			WidgetElement child = (WidgetElement) this.children.get(i);
			if (updateMode == 0 || updateMode == 2) {
				this.updateChild(child);
			}
			if (updateMode == 1 || updateMode == 2) {
				// Loading indicators are children whose format is ${isloadingobj}, compared
				// ignoring case.
				if (this.matches("${isloadingobj}", child.getFormatName())) {
					child.setVisible(this.loading);
				}
			}
		}
		if (!suspended) {
			this.app.unlock();
			this.app.layout();
		}
	}

	public void refreshChild(WidgetElement child) {
		if (this.app == null)
			return;
		// Only children registered with this core are rendered.
		int index = this.children.indexOf(child);
		if (index >= 0)
			this.updateChild(child);
	}

	@Override
	public void beginRender(String text) {
	}

	public void startUpdate(final boolean force) {
		// After canUpdate passes, loading is set. An async core first updates its children, using
		// mode 2 when forced and otherwise only its loading indicators, before the StartupThread
		// starts.
		if (!this.canUpdate())
			return;
		Log.d(this.toString(), "isAsyncDoUpdate=" + asyncUpdate);
		this.loading = true;
		if (this.asyncUpdate) {
			this.updateChildren(force ? 2 : 1);
		}
		new StartupThread(this).start();
		this.onUpdateStart();
	}

	public String getStringProperty(String name, String def) {
		return this.app.readString(this.getName() + "." + name, def);
	}

	public void refresh(boolean force) {
		// A disabled core ignores refresh requests.
		if (!this.enabled)
			return;
		this.startUpdate(force);
	}

	public void setEnabled(boolean flag) {
		// The timer is started or stopped only when the flag actually changes.
		if (this.enabled != flag) {
			this.enabled = flag;
			this.setTimer(flag);
		}
	}

	public void updateChild(WidgetElement child) {
		if (this.app == null)
			return;
		if (!this.isActive())
			return;
		if (child == null)
			return;
		// A loading indicator only changes its visibility. A CalendarWidget is always given its
		// resolved text, and other children get it only when their format holds a template.
		if (this.matches("${isloadingobj}", child.getFormatName())) {
			child.setVisible(this.loading);
			return;
		} else if (child instanceof CalendarWidget || this.hasTemplate(child.formatName)) {
			String text = this.resolveValue(child, child.formatName);
			child.handleEvent(text);
		}
	}

	@Override
	public void endRender(String text) {
	}

	public void onResume() {
	}

	public void putStringProperty(String name, String value) {
		this.app.writeString(this.getName() + "." + name, value);
	}

	public void setOnlyOnMinuteChange(boolean flag) {
		this.onlyOnMinuteChange = flag;
		if (instances == null)
			instances = new ArrayList();
		if (this.onlyOnMinuteChange) {
			if (!instances.contains(this))
				instances.add(this);
			// The timer is cancelled directly rather than through setTimer, because setTimer
			// returns early once onlyOnMinuteChange is true.
			if (this.updateTimer != null) {
				this.updateTimer.cancel();
				this.updateTimer = null;
				this.updateTask = null;
			}
		} else {
			// Once off the list, refreshAll no longer reaches this core, and its own timer takes
			// over if the core is enabled.
			instances.remove(this);
			this.startTimerIfEnabled();
		}
	}

	protected void saveState() {

	}

	public void setActive(boolean flag) {
		this.active = flag;
	}

	/**
	 * For example, "CPU ${percent}%" has a template, while "Hello", "${isloadingobj}" and
	 * "${isBlinkObj}" do not; the last two are matched ignoring case.
	 */
	public boolean hasTemplate(String format) {
		if (format == null)
			return false;
		format = format.toLowerCase();
		if ("".equals(format))
			return false;
		if (format.equals("${isloadingobj}"))
			return false;
		if (format.indexOf("${") < 0)
			return false;
		if (format.equalsIgnoreCase("${isBlinkObj}"))
			return false;
		return true;
	}

	protected void invalidate() {
	}

	public String resolveText(String format) {
		return resolveValue(null, format);
	}

	/**
	 * The key of this core's labels in the editor: its XML tag.
	 */
	public String getLabel() {
		return getTagName();
	}

	public void setOnUpdate(String onUpdate) {
		this.onUpdateScript = onUpdate;
	}

	@Override
	public AbstractWidget getParent() {
		return this.app;
	}

	public Object getProperty(String name) {
		Object v = this.properties.get(name.toLowerCase());
		// A missing key and a stored null both give "", so resolve never sees null.
		return v == null ? "" : v;
	}

	public void clearProperties() {
		this.properties.clear();
	}

	public void stopTimer() {
		this.setTimer(false);
	}

	public boolean isScheduled() {
		return this.updateTimer != null;
	}

	/**
	 * Stops the core for good: no timer, no updates, and refreshAll no longer reaches it.
	 */
	public void destroy() {
		// removeAll with a singleton removes every occurrence of this core from instances.
		this.setTimer(false);
		this.setActive(false);
		if (instances != null)
			instances.removeAll(java.util.Collections.singleton(this));
	}
}
