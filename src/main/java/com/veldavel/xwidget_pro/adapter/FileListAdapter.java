/*
 * Backs a list view with the entries of one directory and tracks which rows are checked.
 * navigateTo sets the current directory and calls reload, which refills the path list through a
 * FileCollector callback and sorts it; search refills the same list through a FileSearch instead.
 * Row clicks go through onItemClicked, where clickMode chooses between entering a directory,
 * checking the row and opening the file. getView binds each row, holding back icon loads while the
 * list scrolls and starting a background count for each directory row. Selection is stored by row
 * position, so every refill clears it.
 */
package com.veldavel.xwidget_pro.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.util.FileSearch;
import com.veldavel.xwidget_pro.util.FileUtil;
import com.veldavel.xwidget_pro.util.ImageLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The adapter must also be registered as the list's scroll listener. Otherwise isScrolling stays
 * false and every row starts its icon load at once.
 */
public class FileListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private File rootDir = new File("/");
    private Context context;
    private LayoutInflater inflater;
    private File currentDir;
    /**
     * Holds the path strings for the current rows. getFile builds a File from each entry, and
     * after reload the order is the one PathComparator gives. The list stays null until the first
     * readable directory is listed, and getCount reports that state as zero rows.
     */
    List fileNames;
    private FileSelectListener changeListener;
    /**
     * Stores checked state by row position, not by file. For that reason reload and search clear
     * it whenever the rows change. It is created on the first toggle.
     */
    private SparseBooleanArray checkedItems = null;
    private boolean clearOnSelect = true;
    /**
     * In mode 1, a click enters a directory and checks a file. Mode 2 checks a directory and opens
     * a file, and mode 3 only checks. Any other value enters directories and opens files.
     */
    private int clickMode = 1;
    private boolean loading;

    /**
     * This is replaced in the constructor when a non-null filter is passed. It is also handed to
     * every directory count task.
     */
    FileFilter fileFilter = new HiddenFileFilter(this);
    /**
     * This map is shared by all instances. It maps a row's size view to the count task last
     * started for it, so that a recycled view can cancel its old count.
     */
    static Map pendingTasks = new HashMap();

    public FileListAdapter(Context context,File directory,FileFilter filter) {
        if(filter != null){
            fileFilter = filter;
        }
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // No listener is set yet, so this first navigation notifies no one. A rootDir set later
        // does not affect the fallback used by this call.
        navigateTo(directory);
    }

    public void reload(){
        if(checkedItems != null){
            checkedItems.clear();//清空选择的项目
        }
        loading = true;
        // An unreadable directory leaves the list empty, or still null, instead of failing, so the
        // view just shows no rows.
        if(!currentDir.canRead()){
            if(fileNames != null)
                fileNames.clear();
        }else{
            if(fileNames != null)
                fileNames.clear();
            else
                fileNames = new ArrayList();
            // The array that list returns is not kept. The rows are whatever the FileCollector,
            // which is given this adapter, adds as names are visited.
            currentDir.list(new FileCollector(this));
            Collections.sort(fileNames, new PathComparator(this));
        }
        //通知更新列表
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return (fileNames==null)?0:fileNames.size();
    }

    public File getFile(int index){
        if(fileNames == null) return null;
        return new File((String) fileNames.get(index));
    }

    private String getFileName(int index){
        if(fileNames == null) return null;
        return  (String) fileNames.get(index);
    }

    public File getCurrentDir(){
        return currentDir;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    public void toggleSelection(int pos){
        if (checkedItems == null){
            checkedItems = new SparseBooleanArray();
        }
        // With clearOnSelect set, every earlier mark is dropped first. The loop clears the whole
        // array on its first pass, so it runs at most once. In this mode the row at pos always
        // ends up checked, because the clear makes get(pos) false before the put.
        if(clearOnSelect){
            for (int i = 0; i < checkedItems.size(); i++) {
                checkedItems.clear();
            }
        }
        checkedItems.put(pos, !checkedItems.get(pos));
        notifyDataSetChanged();
    }
    public void setDirectoryChangeListener(FileSelectListener listener){
        changeListener = listener;
    }

    public void navigateTo(File dir){
        // A path with no parent, such as "/" or a bare name like "foo", is treated like null and
        // replaced by rootDir.
        if (dir == null || dir.getParent()==null){
            dir = rootDir;
        }

        if(!dir.isDirectory()) return; //only accept dir.
        // Choosing the current directory again does nothing. To refresh an unchanged directory,
        // call reload directly.
        if (dir.equals(currentDir)){
            return;//no changed
        }
        File old = currentDir;
        currentDir = dir;

        reload();

        //change current directory
        if(changeListener != null){
            // The listener receives the previous directory, not the new one; read the new one from
            // getCurrentDir.
            changeListener.onFileSelected(this,old);
        }
    }

    public boolean canGoUp(){
        if(currentDir == null) return false;
        // Going up stops at rootDir even when the file system has parents above it.
        if(currentDir.equals(rootDir)) return false; //already on top
        if(currentDir.getParent() != null) return true;
        return false;
    }

    public void goUp(){
        if(canGoUp()){
            // The parent goes through navigateTo's fallback. For example, with rootDir "/storage"
            // and current directory "/data", the parent "/" has no parent of its own, so the
            // adapter moves to "/storage" instead.
            navigateTo(currentDir.getParentFile());
        }
    }

    /**
     * A null or empty pattern restores the full listing. Otherwise the list is cleared and
     * refilled by the search. Like reload, the selection is cleared here.
     */
    public void search(String regx){
        if(regx == null || regx.length() == 0){
            reload();
        }else{
            // The BrowserListener fills the rows while FileSearch walks the current directory with
            // the NameFilter. The view is told to refresh as soon as search returns, showing
            // whatever rows exist by then.
            FileSearch search = new FileSearch(getCurrentDir());
            NameFilter filter = new NameFilter(this,regx);
            if(checkedItems != null){
                checkedItems.clear();
            }
            if(fileNames != null){
                fileNames.clear(); //clear current
            }
            search.search(filter,new BrowserListener(this));
            notifyDataSetChanged();
        }
    }

    static String getString(int resId){
        // Resolves a string resource through the XWLib singleton, so this static helper needs no
        // Context of its own.
        return XWLib.getInstance().getString(resId);
    }

    /**
     * 点击某项时，按点击模式切换目录、选择该项或打开文件。
     */
    public void onItemClicked(final int position){
        final File item = getFile(position);
        switch (clickMode){
            case 1:
                if(item.isDirectory()){
                    navigateTo(item);
                }else{
                    toggleSelection(position);
                }
                break;
            case 2:
                if(item.isDirectory()){
                    toggleSelection(position);
                }else{
                    openFile(position);
                }
                break;
            case 3:
                toggleSelection(position);
                break;
            default:
                if(item.isDirectory()){
                    navigateTo(item);
                }else{
                    openFile(position);
                }
        }
        notifyDataSetChanged();
    }

    public void setClearOnSelect(boolean clearOnSelect) {
        this.clearOnSelect = clearOnSelect;
    }

    //点击列表的模式
    public int getClickMode() {
        return clickMode;
    }

    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }

    /**
     * This affects only later navigation and canGoUp; the current directory and rows stay as they
     * are. Passing null resets the root to the system root.
     */
    public void setRootDir(File root){
        if(root == null){
            root = new File("/"); //系统根目录。
        }
        rootDir = root;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void deleteFileAsync(String path){
        if(path == null || path.length() == 0) return;
        final File file = new File(path);
        // A DeleteThread is started only for a file the process can write; other paths are skipped
        // without a message. The rows are not changed here.
        if(file.canWrite()){
            new DeleteThread(this,file,path).start();
        }
    }

    public void deleteSelected(){
        // The paths are copied out before the selection is cleared. A null result means no row was
        // ever toggled.
        List paths = getSelectedPaths();
        if(paths == null) return;
        for(Iterator iter = paths.iterator();iter.hasNext();){
            deleteFileAsync((String)iter.next());
        }
        clearSelection();
    }

    public void clearSelection() {
        if(checkedItems != null){
            checkedItems.clear();
            notifyDataSetChanged();
        }
    }

    public List getSelectedPaths() {
        // Returns null when nothing was ever toggled, but an empty list once the array exists and
        // no row is checked, so callers must handle both cases.
        if(checkedItems == null) return null;
        List result = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            if(checkedItems.get(i)){
                result.add(getFileName(i));
            }
        }
        return result;
    }
    public List getSelectedFiles() {
        if(checkedItems == null) return null;
        List result = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            if(checkedItems.get(i)){
                result.add(getFile(i));
            }
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final File item = getFile(position);
        final FileViewHolder holder;
        if(convertView == null){
            // Inflating with a null parent drops the layout parameters of the row's root element.
            // The holder caches the four child views so that later binds can skip findViewById.
            convertView = this.inflater.inflate(R.layout.file_list_item,null);
            holder = new FileViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.extraView = (TextView) convertView.findViewById(R.id.size);
            holder.info = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        }else{
            holder = (FileViewHolder) convertView.getTag();
        }
        //Decide the background.
        boolean visited = checkedItems == null ? false : checkedItems.get(position);
        // Checked rows get the focused highlight. Passing 0 removes any background a recycled row
        // kept from its previous position.
        if (visited) {
            convertView.setBackgroundResource(R.drawable.abc_list_focused_holo);
        }else{
            convertView.setBackgroundResource(0);
        }
        //加载图标。
        ImageLoader.cancelLoad(holder.icon);
        // During a fling or a touch scroll, a placeholder is shown instead of starting a load.
        // When scrolling stops, onScrollStateChanged refreshes the list, and this branch then
        // calls setIcon for the visible rows.
        if(isScrolling){
            holder.icon.setImageResource(R.drawable.loading);
            holder.icon.setContentDescription(null);
        }else{
            setIcon(holder.icon, item);
        }
        // Android DateFormat treats hh as a 12-hour field, so the pattern adds an am/pm marker.
        holder.info.setText(DateFormat.format("yyy/MM/dd hh:mm:ss a",item.lastModified()));
        holder.title.setText(item.getName());
        // Files show their size in bytes. Directories show text filled in later by a count task,
        // which uses the same filter as the listing.
        if(item.isFile()){
            holder.extraView.setText(formatSize(item.length()));
        }else{
            loadThumbnail(holder.extraView,item,fileFilter);
        }
        return convertView;
    }

    private boolean isScrolling;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState){
            case SCROLL_STATE_FLING:
            case SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                break;
            case SCROLL_STATE_IDLE:
                isScrolling = false;
                this.notifyDataSetChanged();//通知更新当前屏幕内容的图片
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    //=============  静态函数区域===============
    public static File appDir = new File(XWLib.getAppDirectory());
    public static File widgetDir = new File(XWLib.getWidgetsDirectory());
    public static File sdCardRoot = Environment.getExternalStorageDirectory();

    /**
     * Values are cut to two decimals, not rounded. For example, 1536 gives 153600 / 1024 = 150,
     * shown as "1.5KB". 5000000 is shifted to 4882, then 488200 / 1024 = 476, shown as "4.76MB".
     * Values below 1024 are shown as the raw count, as in "500B".
     */
    public static String formatSize(long value) {
        StringBuilder resultBuffer = new StringBuilder();
        String suffix;
        if (value < 1024L) {
            resultBuffer.append(value);
            suffix = "B";
        } else if (value < 1048576L) {
            resultBuffer.append((int) (value * 100L / 1024L) / 100.0);
            suffix = "KB";
        } else if (value < Math.pow(2,30)) {
            resultBuffer.append((int) ((value >> 10) * 100L / 1024L) / 100.0);
            suffix = "MB";
        } else if (value < Math.pow(2,40)) {
            resultBuffer.append((int) ((value >> 20) * 100L / 1024L) / 100.0);
            suffix = "GB";
        } else {
            resultBuffer.append((int) ((value >> 30) * 100L / 1024L) / 100.0);
            suffix = "TB";
        }
        return resultBuffer.append(suffix).toString();
    }

    private void setIcon(ImageView view, File item) {
        // Three known directories get fixed icons. Inside widgetDir, a readable subdirectory shows
        // preview.jpg, or Icon.png when there is no preview, or unknown_icon when neither exists.
        // Every other directory gets the plain folder icon.
        if(item.isDirectory()){
            if(item.equals(widgetDir)){
                view.setImageResource(R.drawable.folder_widgets);
                return;
            } else
            if(item.equals(appDir)){
                view.setImageResource(R.drawable.folder_xwidget);
                return;
            } else
            if(item.equals(sdCardRoot)){
                view.setImageResource(R.drawable.folder_root);
                return;
            }
            if (widgetDir.equals(getCurrentDir()) && item.canRead()){
                /**
                 * 当所在文件夹为xwidget的时候
                 * 获取会先选择预览图，在选择Icon
                 */
                String iconPath;
                iconPath = item.getAbsolutePath()+"/preview.jpg";
                if(!XWLib.fileExists(iconPath)){
                    iconPath = item.getAbsolutePath()+"/Icon.png";
                }

                if(XWLib.fileExists(iconPath)){
                    item = new File(iconPath);
                }else{
                    view.setImageResource(R.drawable.unknown_icon);
                    return;
                }
            }else{
                view.setImageResource(R.drawable.folder);
                return;
            }
        }
        // Files, and widget folders that have an image, are passed to ImageLoader with a random
        // delay, which spreads out loads started in the same refresh.
        ImageLoader.loadFileDelayed(view,item,randomSeed()); //随机延迟
    }

    private int randomSeed() {
        // Math.random returns a value in [0, 1), so the cast gives a number from 0 to 199.
        return (int) (Math.random() * 200);
    }

    private static void loadThumbnail(View textView, File dir,FileFilter filter){
        // A recycled view may still have a count running for its old directory. Cancelling it
        // stops a late result from overwriting the new row's text. Entries are replaced here,
        // never removed.
        final AsyncTask oldTask  = (AsyncTask) pendingTasks.get(textView);
        if(oldTask != null){
            oldTask.cancel(true);
        }
        //start a new task.
        final CountTask task = new CountTask(filter,textView);
        pendingTasks.put(textView,task);
        task.execute(dir);
    }

    /**
     * Count files of given Directory and FileFilter
     */
    static int countFiles(File dir,FileFilter filter){
        // A one-element array serves as a counter that the filter object can change. The result is
        // whatever CountingFilter leaves in it, and 0 when dir is not a readable directory.
        final int [] params = new int[1];
        params[0] = 0;
        if(dir.isDirectory() && dir.canRead()){
            dir.list( new CountingFilter(filter,params));
        }
        return params[0];
    }

    public boolean createFile(String fname){
        File f = new File(this.currentDir,fname);
        if(f.exists()){
            Toast.makeText(this.context, R.string.msg_create_file_exsits,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean result = false;
        // An IOException is ignored here and reported through the same error message as a false
        // result. Neither create method reloads the list, so call reload to show the new entry.
        try {
            result = f.createNewFile();
        } catch (IOException e) {
        }
        if (!result){
            Toast.makeText(this.context, R.string.msg_create_file_err,
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    public boolean createDirectory(String dName){
        File f = new File(this.currentDir,dName);
        if(f.exists()){
            Toast.makeText(this.context, R.string.msg_create_file_exsits,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // mkdirs also creates any missing parents, so a name like "a/b" makes both levels.
        boolean result = f.mkdirs();
        if (!result){
            Toast.makeText(this.context, R.string.msg_create_file_err,
                    Toast.LENGTH_SHORT).show();
        }
        return result;

    }

    /**
     * 打开指定位置的文件.
     */
    public void openFile(int pos) {
        File file = getFile(pos);
        if(file != null){
            FileUtil.openFile(file,this.context);
        }
    }

}
