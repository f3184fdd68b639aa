package com.veldavel.xwidget_pro.app;

import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.util.WidgetXmlLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the cached folder list and the widgets loaded from it, a page of 16 at a time. Entries are
 * {folder name, category, modified time}.
 */
public class LocalWidgetCache 
{
	List loadedWidgets = new ArrayList();
	List cacheEntries = new ArrayList();
	private int pageIndex;
	private int pageSize =8*2;
	
	private int loadCounter;
	private int totalCount;


	/**
	 * Deletes cached widget list file, does this on seperate thread.
	 * Notifies caller when done with runnable
	 */
	public static void clearCacheAsync(Runnable callback)
	{
		new CacheDeleteThread(callback).start();
	}

	public int entryCount()
	{
		return cacheEntries.size();
	}

	/**
	 * (Re)loads cached widget list though filtering by category
	 * 
	 * @param category - category id.
	 */
	public LocalWidgetCache reloadFiltered(int category)
	{
		//reset data
		totalCount = 0;
		// Set to -1 so the first loadNextPage loads entries 0 to 16.
		pageIndex = -1;
		loadCounter = 0;
		loadedWidgets.clear();

		// Passing false reads the existing cache file, which is rebuilt only if absent.
		String cacheString = loadCacheString(false);
		if(cacheString != null)
		{
			parseCache(cacheString, category);
		}
		return this;
	}

	/**
	 * Reads the cached widget list, or rebuilds it from the widget folders
	 * when update is set or the cache file does not exist yet
	 */
	public String loadCacheString(boolean update)
	{	
		File f2 = new File(XWLib.getWidgetsDirectory(), ".widgets");
		
		StringBuilder cacheString = new StringBuilder();
		boolean update_ = update;
		// With update the file is deleted and rebuilt from a folder scan.
		if(update)
		{
			f2.delete();
		}
		else
		{
			if(f2.exists())
			{	
				FileReader fis =  null;
				try 
				{
					char[] buf = new char[1024];
					int rc = 0;
					fis = new FileReader(f2);
					
					// An existing but empty file returns an empty string and is not rebuilt.
					while( (rc = fis.read(buf)) > 0)
					{
						cacheString.append(buf, 0, rc);
					}
					String cacheString_ = cacheString.toString();
					return cacheString_;
				} 
				catch (FileNotFoundException e) 
				{
				}
				catch (IOException e)
				{
					e.printStackTrace();
				} 
				finally
				{
					if(fis != null) try { fis.close(); } catch (IOException e) { }
				}
				// A failed read returns null, and reloadFiltered then leaves the entries
				// unchanged.
				return null;
			}
			else
			{
				try 
				{
					f2.createNewFile();
					// The new empty file is filled with the scan result below.
					update_ = true;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			
		}
		
		File widgetsDir = new File(XWLib.getWidgetsDirectory());
		FileFilter filter = new VisibleWidgetDirFilter(this);
		File[] widgetDirs = widgetsDir.listFiles(filter);
		
		for(File dir : widgetDirs)
		{
			WidgetInfo w = WidgetXmlLoader.loadWidgetFromFile(dir.getAbsolutePath() + "/widget.xwl");
			if(w != null)
			{
				cacheString.append(dir.getName());
				cacheString.append(",");
				cacheString.append(w.category);
				cacheString.append(",");
				// Line format is "folder,category,lastModified", for example
				// "clock,3,1700000000000".
				cacheString.append(dir.lastModified()).append('\n');
			}
			
		}
		// Drops the trailing newline so split gives no empty last entry.
		if(cacheString.length() > 0) cacheString.deleteCharAt(cacheString.length()-1); 
		
		//write cache
		if(update_)
		{
			FileOutputStream fos = null;
			try 
			{
				fos = new FileOutputStream(f2);
				fos.write(cacheString.toString().getBytes());
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				try 
				{
					if(fos != null) fos.close();
				} catch (IOException e) {}
			}
		}
		
		return cacheString.toString();
	}

	/**
	 * Loads the cache entries from startIndex (inclusive) to endIndex (exclusive)
	 * on a background thread and calls cb when done
	 */
	protected void loadRange(int startIndex, int endIndex, Runnable cb)
	{
		new WidgetLoadThread(this,startIndex,endIndex,cb).start();
	}

	
	public void removeFolder(String folder)
	{
		Log.i("LocalWidgets", "remove folder= " + folder);
		if(folder == null) return;
		
		//compare by index to avoid copy
		for(int i =0, imax=cacheEntries.size(); i<imax; ++i)
		{
			if(folder.equals(((Object[]) cacheEntries.get(i))[0]))
			{
				cacheEntries.remove(i);
				// Stops after the first match, so imax is never used after a removal shortens the
				// list.
				break;
			}
		}
	}

	/**
	 * Loads 2d array from cache string data and a optional category filter
	 * @param selectedCategory
	 */
	protected void parseCache(String cacheString, int selectedCategory)
	{
		if(cacheString == null)
		{
			Log.e("LocalWidgets","loadFromCache empty param cacheString");
			return;
		}
		
		String[] entries = cacheString.length() == 0 ? new String[0] : cacheString.split("\n");
		cacheEntries.clear();
		loadedWidgets.clear();
		loadCounter = 0;
		Set<String> idSet = new HashSet<String>();
		// keeps the previous entry's category when a category cannot be parsed
		int category = 0;
		
		for(int i=0; i<entries.length; ++i)
		{
			String[] fields = entries[i].split(",");
			
			//first filter out duplicate ids
			if(idSet.add(fields[0]))
			{
				try { category = Integer.parseInt(fields[1]); } catch(Exception ex) {  }
				
				// A category of 0 or less disables the filter.
				if(selectedCategory <= 0 || selectedCategory == category)
				{
					long time = 0;
					try { time = Long.parseLong(fields[2]); } catch(Exception ex) {}
					cacheEntries.add(new Object[]{
							fields[0],
							category,
							time
					});
				}
				
			}
		}
	}
	
	public int getLoadedCount()
	{
		return loadedWidgets.size();
	}
	
	public void sortBy(int index)
	{
		Collections.sort(cacheEntries, new ColumnComparator(index));
	}

	public void loadUpToCurrentPage(Runnable cb)
	{
		// Reloads every page seen so far; with pageIndex 1 that is entries 0 to 32, capped at
		// entryCount.
		int max = (pageIndex + 1) * pageSize;
		max = Math.min(max, entryCount());
		
		// Cleared here because the loader appends its results to this list.
		loadedWidgets.clear();
		
		loadRange(0,max,cb);
	}
	
	public List getLoadedWidgets()
	{
		return loadedWidgets;
	}

	public void loadNextPage(Runnable r)
	{
		// If min reaches entryCount, the range is empty but the callback still runs.
		int min = (++pageIndex) * pageSize;
		int max = (pageIndex + 1) * pageSize;
		max = Math.min(max, entryCount());
		loadRange(min,max,r);
	}


	public boolean isAllLoaded()
	{
		Log.i("LocalWidgets", "isEnd = " + loadedWidgets.size() + "/" +cacheEntries.size());
		
		return loadedWidgets.size() == cacheEntries.size();
	}
}
