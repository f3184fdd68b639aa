/*
 * Central registry of live widget instances keyed by widget id, plus a cached list of widget
 * folders found on local storage. Home-screen widgets are rebuilt from per-widget preferences by
 * loadWidget or createWidgetDeferred, and floating views register through putWidget. tickWidgets,
 * refreshEventCores and refreshAll drive each widget's cores, and skip the work while the screen
 * is off. Catalog lists are read from a cached widgets.xml or downloaded as gzip and saved back to
 * that cache. The shared instance comes from bindInstance or getInstance, and each call overwrites
 * the stored context.
 */
package com.veldavel.xwidget_pro.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.core.EventCore;
import com.veldavel.xwidget_pro.util.FeedParser;
import com.veldavel.xwidget_pro.util.FileUtil;
import com.veldavel.xwidget_pro.util.GzipUtils;
import com.veldavel.xwidget_pro.util.HttpUtils;
import com.veldavel.xwidget_pro.util.PagedList;
import com.veldavel.xwidget_pro.util.PrefsHelper;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.util.WidgetXmlLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WidgetManager {
    /**
     * Maps widget id to AbstractWidget: positive ids for home-screen widgets, negative ids from
     * WidgetWindowManager for floating views.
     */
    private SparseArray widgets;
    /**
     * Result of listLocalWidgets for selectedId; null or empty means it must be rebuilt.
     */
    private List localWidgets;
    private Context context;

    private static WidgetManager instance;
    /**
     * Category last passed to loadWidgetsXml, or -1 if none has been loaded yet.
     */
    private static int lastLoadId = -1;
    /**
     * Category whose list is held in localWidgets, starting at -1.
     */
    private static int selectedId = -1;

    public WidgetManager() {
        this.widgets = new SparseArray();
    }

    public static WidgetManager bindInstance(Context context) {
        if (instance == null) instance = new WidgetManager();
        instance.context = context;
        return instance;
    }

    private static PagedList loadWidgetsXml(File file, int category) {
        if (file == null) {
            // Default cache path, the same file that downloadWidgetList writes.
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/XWidget/Cache/widgets.xml";
            file = new File(filePath);
        }

        if (!file.exists()) return null;

        // Recorded only when the file exists, so a missing file keeps the previous value.
        lastLoadId = category;
        return FeedParser.parseFile(file, category);
    }

    public static void setSelectedId(int id) {
        selectedId = id;
    }

    public static int getSelectedId() {
        return selectedId;
    }

    public static WidgetManager getInstance() {
        if (instance == null) instance = new WidgetManager();
        instance.context = XWLib.getInstance();
        return instance;
    }

    public static int getLastLoadId() {
        return lastLoadId;
    }

    public int reloadByName(String fname) {
        int n = 0;
        if (this.widgets == null) return 0;
        if (!hasWidgets()) return 0;
        if (fname == null || "".equals(fname)) return 0;
        for (int i = 0; i < widgets.size(); i++) {

            AbstractWidget abstractWidget = (AbstractWidget) widgets.valueAt(i);
            if (abstractWidget == null) continue;
            // Skips non-positive ids (floating views) and widgets open in the editor; the name
            // match ignores case, and the count of reloaded widgets is returned.
            if (abstractWidget.getWidgetId() <= 0) continue;
            if (abstractWidget.inEditor) continue;

            if (fname.equalsIgnoreCase(abstractWidget.getFolderName())) {
                abstractWidget.reload();
                n++;
            }
        }
        return n;
    }

    public AbstractWidget getWidget(int widgetId) {
        return (AbstractWidget) widgets.get(widgetId);
    }

    public AbstractWidget loadWidget(int widgetId, String customTag) {
        if (widgetId <= 0) return null;
        if (customTag == null) return null;
        if (customTag.length() == 0) return null;
        // Each widget's settings live in a preference store named "widget" plus its id, for
        // example widget42.
        String fname = PrefsHelper.getString("widget" + widgetId, context, "folderName", null);
        String packageName = PrefsHelper.getString("widget" + widgetId, context, "packageName", null);
        boolean isNew = PrefsHelper.getBoolean("widget" + widgetId, context, "createNew", false);
        // The createNew flag is read and then removed, so the placeholder appears only on the
        // first load after creation.
        PrefsHelper.remove("widget" + widgetId, context, "createNew");
        if (fname == null) return null;
        LiveWidget xwidget = new LiveWidget(context, fname, widgetId);
        xwidget.setWidgetId(widgetId);
        xwidget.setFolderName(fname);
        xwidget.setPackageName(packageName);
        xwidget.setTag(customTag);


        AppWidgetManager mgr = AppWidgetManager.getInstance(context);

        xwidget.setBoundWidth(xwidget.readInt("boundWidth", 0));
        xwidget.setBoundHeight(xwidget.readInt("boundHeight", 0));

        // Stored bounds are used only when both are nonzero; otherwise the provider's minimum size
        // from AppWidgetManager becomes the bound.
        if (xwidget.getBoundWidth() != 0 && xwidget.getBoundHeight() != 0) {
            xwidget.onResize(xwidget.getBoundWidth(), xwidget.getBoundHeight());
        } else {
            AppWidgetProviderInfo info = mgr.getAppWidgetInfo(widgetId);
            xwidget.setBoundWidth(info.minWidth);
            xwidget.setBoundHeight(info.minHeight);
        }
        xwidget.setHotspotsInited(xwidget.readBoolean("isHotspotsInited", false));


        // Scale is a percentage, defaulting to 100.
        xwidget.scale = xwidget.readInt("scale", 100);

        try {
            // Align is stored as text and parsed after trimming, so " 2 " gives 2, while
            // unparsable text falls back to 0.
            xwidget.align = Integer.parseInt(xwidget.readString("align", "0").trim());
        } catch (NumberFormatException e) {

            xwidget.align = 0;
            e.printStackTrace();
        }
        xwidget.rotation = xwidget.readInt("rotate", 0);


        // Rotation pivots are fractions of the size; 0.5 is the centre.
        xwidget.setPivotX(xwidget.readFloat("rotateCenterX", 0.5f));

        xwidget.setPivotY(xwidget.readFloat("rotateCenterY", 0.5f));

        if (isNew)
            xwidget.showPlaceholder();
        // Reload runs only after every setting is applied; put replaces any existing widget with
        // the same id.
        xwidget.reload();
        putWidget(widgetId, xwidget);
        return xwidget;
    }

    public List getAllWidgets() {
        // Returns a snapshot, so later changes to the map do not affect the list.
        List list = new ArrayList<>(widgets.size());
        for (int i = 0; i < widgets.size(); i++) {
            list.add(widgets.valueAt(i));
        }
        return list;
    }

    public void putWidget(int widgetId, AbstractWidget xwidget) {
        widgets.put(widgetId, xwidget);
    }

    public void tickWidgets(Context context) {
        if (this.widgets == null) return;
        if (!hasWidgets()) return;
        if (XWLib.screenOff) return;

        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget abstractWidget = (AbstractWidget) widgets.valueAt(i);
            List<BaseCore> cores = abstractWidget.getCores();
            for (BaseCore baseCore : cores) {
                if (baseCore == null) continue;
                if (!baseCore.isEnabled()) continue;

                // A core refreshes when it is minute-change-only, on every tick, or once its
                // interval has passed since lastUpdate: with lastUpdate 10000 and interval 5000,
                // it refreshes from 15000 on.
                if (baseCore.isOnlyOnMinuteChange() || (!baseCore.isOnlyOnMinuteChange() && System.currentTimeMillis() >= (baseCore.lastUpdate + baseCore.getInterval()))) {
                    baseCore.refreshNow();
                }
            }
        }
    }

    public PagedList downloadWidgetList(File file, int category) {
        if (file == null) {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/XWidget/Cache/widgets.xml";
            file = new File(filePath);
        }

        // With no network, null is returned and the cache file is left untouched.
        if (!HttpUtils.isNetworkAvailable(XWLib.getInstance())) return null;

        try {
            String url = "https://android.vendor.example/widgets_pro3.txt";
            InputStream iis;
            if (XWLib.isSimplifiedChineseLocale()) {

                iis = HttpUtils.openStream(url, 60);
            } else {
                iis = HttpUtils.openStream(url, 60);
            }

            // The response is gzip-compressed and is decompressed to a string.
            String content = GzipUtils.gunzipToString(iis);


            // The cache is written only when external storage is mounted and content is non-empty;
            // parsing happens either way.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (content != null && content.length() > 0) {
                    FileUtil.writeString(content, file.getParent(), file.getName());

                }
            }
            return FeedParser.parseString(content, category);
        } catch (IOException e) {

            e.printStackTrace();
        }
        // Reached only after an IOException.
        return null;
    }

    public boolean deleteWidget(WidgetInfo info) {

        // A packaged widget (context set) starts the system uninstall and returns false, since
        // removal waits on the user; a folder widget is deleted at once and returns true.
        if (info.context != null) {
            ///uninstall package
            Uri packageUri = Uri.parse("package:" + info.context.getPackageName());
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageUri);
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            context.startActivity(uninstallIntent);

            info.context = null;
            return false;
        } else {
            FileUtil.deleteFolder(new File(XWLib.getWidgetsDirectory() + info.folderName));
            return true;
        }
    }

    /**
     * Like loadWidget, but it reads no size, scale or rotation and does not call reload; the
     * widget is only built and registered.
     */
    public AbstractWidget createWidgetDeferred(int widgetId, String customTag) {
        if (widgetId <= 0) return null;
        if (customTag == null) return null;
        if (customTag.length() == 0) return null;
        String fname = PrefsHelper.getString("widget" + widgetId, context, "folderName", null);

        String packageName = PrefsHelper.getString("widget" + widgetId, context, "packageName", null);

        boolean isNew = PrefsHelper.getBoolean("widget" + widgetId, context, "createNew", false);
        PrefsHelper.remove("widget" + widgetId, context, "createNew");

        Log.i("XWidgetManager", "-- (" + widgetId + ")  Create XWidget :" + fname + ",packageName=" + packageName);
        if (fname == null) return null;
        Log.i("XWidgetManager", "-- (" + widgetId + ")  Create XWidget Default:" + fname + "======================================");
        LiveWidget xwidget = new LiveWidget(context, fname, widgetId);

        xwidget.setWidgetId(widgetId);
        xwidget.setFolderName(fname);
        xwidget.setPackageName(packageName);
        xwidget.setTag(customTag);
        if (isNew) xwidget.showPlaceholder();

        putWidget(widgetId, xwidget);
        return xwidget;
    }

    public PagedList loadWidgetList(File file, int category) {

        return loadWidgetsXml(file, category);
    }

    public void removeWidget(int appWidgetId) {

        AbstractWidget remove = (AbstractWidget) widgets.get(appWidgetId);
        if (remove != null) {
            // Releases the widget's resources before dropping it from the map.
            remove.clear();
            widgets.remove(appWidgetId);
            System.gc();
        }
    }

    public void refreshEventCores(Context context) {
        if (this.widgets == null) return;
        if (!hasWidgets()) return;
        if (XWLib.screenOff) return;
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget abstractWidget = (AbstractWidget) widgets.valueAt(i);
            List<BaseCore> cores = abstractWidget.getCores();
            for (BaseCore baseCore : cores) {
                if (baseCore == null) continue;
                if (!baseCore.isEnabled()) continue;
                // Only EventCore instances are refreshed here.
                if (EventCore.class.isInstance(baseCore)) {
                    baseCore.refreshNow();
                }
            }
        }
    }

    public void reloadByPackage(String key) {
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget abstractWidget = (AbstractWidget) widgets.valueAt(i);
            // The package name must match key exactly, including case.
            if (abstractWidget.getWidgetPackageName() != null && abstractWidget.getWidgetPackageName().equals(key)) {
                abstractWidget.reload();
            }
        }
    }

    public boolean hasWidgets() {
        return widgets.size() > 0;
    }

    public int countPackageWidgets(String pkg) {
        int n = 0;
        try {
            // Opens another installed app's context; an unknown package ends in the
            // NameNotFoundException catch and returns 0.
            Context another = this.context.createPackageContext(pkg, Context.MODE_WORLD_WRITEABLE);
            String dirName = readPackageWidgetFolder(another);

            // Null (no metadata bundle) falls back to "Widgets"; a bundle without the key yields
            // "", which lists the asset root.
            if (dirName == null) dirName = "Widgets";
            AssetManager assets = another.getAssets();

            String[] listDir = assets.list(dirName);
            // Counts subfolders holding widget.xwl, for example Widgets/Clock/widget.xwl.
            for (String s : listDir) {
                InputStream open = null;
                try {
                    // Opened only to test that the file exists, then closed right away.
                    open = assets.open(dirName + "/" + s + "/widget.xwl");

                } catch (Exception e) {
                    open = null;
                }
                if (open != null) {
                    n++;
                    try {
                        open.close();
                    } catch (IOException e) {
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {

        } catch (IOException e) {

        }
        return n;
    }

    public List listLocalWidgets(int category) {

        List<WidgetInfo> widgetInfos = new ArrayList<WidgetInfo>();
        File[] cache = new File(XWLib.getWidgetsDirectory()).listFiles(new WidgetDirFilter(this));
        // listFiles returns null when the directory is missing, which leaves the list empty.
        if (cache != null) {

            for (File f : cache) {
                final WidgetInfo info;
                info = WidgetXmlLoader.loadWidgetFromFile(f.getAbsolutePath() + "/widget.xwl");
                if (info == null) continue;

                // A category below 1 accepts every widget; listAllLocalWidgets passes -1.
                if (category < 1 || category == info.category) {

                    info.modifiedTime = f.lastModified();
                    info.folderName = f.getName();
                    widgetInfos.add(info);

                    // Checked after adding, so only the first 19 accepted entries load a bitmap,
                    // preferring preview.jpg over Icon.png; the loaded bitmap is not kept here.
                    if (widgetInfos.size() < 20) {
                        String imagePath = XWLib.getWidgetsDirectory() + info.folderName + "/preview.jpg";
                        if (!XWLib.fileExists(imagePath)) {
                            imagePath = XWLib.getWidgetsDirectory() + info.folderName + "/Icon.png";
                        }
                        if (XWLib.fileExists(imagePath)) {
                            XWLib.loadBitmap(imagePath);
                        }
                    }
                }
            }
        }
        return widgetInfos;
    }

    public void refreshAll() {
        if (this.widgets == null) return;
        if (!hasWidgets()) return;
        if (XWLib.screenOff) return;
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget abstractWidget = (AbstractWidget) widgets.valueAt(i);
            List<BaseCore> cores = abstractWidget.getCores();
            for (BaseCore baseCore : cores) {
                if (baseCore == null) continue;
                baseCore.refreshNow();
            }
        }
    }

    /**
     * Returns null when there is no context or no metadata bundle, "" when the bundle lacks the
     * key, and otherwise the value as a string.
     */
    public String readPackageWidgetFolder(Context another) {
        if (another == null) return null;
        ApplicationInfo applicationInfo = another.getApplicationInfo();
        Bundle meta = applicationInfo.metaData;
        if (meta == null) return null;
        Object obj_xwl = meta.get("com.veldavel.xwidget_pro.widget");
        if (obj_xwl == null) return "";
        return obj_xwl.toString();


    }

    public List listAllLocalWidgets() {
        return listLocalWidgets(-1);
    }

    public boolean isWidgetFolder(String folder) {
        return XWLib.fileExists(XWLib.getWidgetsDirectory() + folder + "/" + "widget.xwl");
    }

    public int getCachedCount() {
        if (localWidgets == null) return 0;
        return localWidgets.size();
    }

    public List getWidgetList(int category) {
        // Switching category invalidates the cached list.
        if (selectedId != category) {
            selectedId = category;
            clearCache();
        }

        // Rebuilds whenever the cache is empty, so an empty result is rescanned on every call; the
        // scan time is logged.
        if (getCachedCount() == 0) {
            StyleUtils.markTime();

            localWidgets = listLocalWidgets(category);
            Log.d("getLocalWidgetList", "getSDCardWidgetList time:" + StyleUtils.elapsedSinceMark() + "ms");
        }
        return localWidgets;
    }

    public List getCurrentWidgetList() {
        // Reuses the last selected category, which is -1 (all) until one is chosen.
        return getWidgetList(selectedId);
    }

    public void clearCache() {
        if (localWidgets != null) localWidgets.clear();
        localWidgets = null;
    }
}
