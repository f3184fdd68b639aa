/*
 * Keeps every added FeedItem in allItems and a filtered view in filteredItems; sorting, paging and
 * lookup work only on the filtered view. setFilter rebuilds the view from allItems in insertion
 * order, so a sort must be applied again after the filter changes.
 */
package com.veldavel.xwidget_pro.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 分页列表，具有排序、过滤、分页功能
 */
public class PagedList {
	static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static Comparator BY_DEFAULT = new DateDescComparator();
	public static Comparator BY_STARS = new StarCountComparator();
	public static Comparator BY_TITLE = new TitleComparator();
	public static Comparator BY_DOWNLOADS = new DownloadsComparator();
	private String filterText;
	private List filteredItems;
	private int pageCount;
	private String pendingQuery = null;
	private String lastQuery = null;
	private int currentPage = 1;
	private int pageSize = 10;

	public PagedList() {
		super();
		filteredItems = new ArrayList();
		allItems = new ArrayList();
	}

	/**
	 * setFilter has already lower-cased filterText, so lower-casing the title and description here
	 * makes the match ignore case.
	 */
	private boolean matchesFilter(FeedItem feedItem) {
		return ((feedItem.getTitle() != null && feedItem.getTitle()
				.toLowerCase().contains(filterText)) || (feedItem
				.getDescription() != null && feedItem.getDescription()
				.toLowerCase().contains(filterText)));
	}

	private List allItems;

	/**
	 * Applies the current filter to the new item and returns the count of all items, not the
	 * filtered count.
	 */
	public int addItem(FeedItem item) {
		allItems.add(item);
		if (filterText != null && filterText.length() > 0) {
			if (matchesFilter(item)) {
				filteredItems.add(item);
			}
		} else {
			filteredItems.add(item);
		}
		return allItems.size();
	}

	public synchronized void sortByDefault() {
		sort(BY_DEFAULT);
	}

	/**
	 * 1 sorts by title, 2 by downloads, 3 by rating, and any other value by date, newest first.
	 */
	public synchronized void sortBy(int sequence) {
		switch (sequence) {
		case 1:
			sortByTitle();
			break;
		case 2:
			sortByDownloads();
			break;
		case 3:
			sortByStars();
			break;
		default:
			sortByDefault();
		}
	}

	public void setFilter(String text) {
		// Returns early when the lower-cased text equals the current filter, which includes null
		// compared with null.
		if (TextUtils.equals(text == null ? null : text.toLowerCase(), filterText)) {
			return;
		}
		// 将所有内容放回去
		if (text != null) {
			text = text.toLowerCase();
		}
		this.filterText = text;
		if (this.filterText != null && this.filterText.length() > 0) {
			filteredItems.clear();
			for (Iterator iterator = allItems.iterator(); iterator.hasNext();) {
				FeedItem item = (FeedItem) iterator.next();
				if (matchesFilter(item)) {
					filteredItems.add(item);
				}
			}
		} else {
			filteredItems.clear();
			filteredItems.addAll(allItems);
		}
	}

	public synchronized void sort(Comparator comparator) {

		if ((filteredItems != null) && (comparator != null)) {

			Collections.sort(filteredItems, comparator);
		}
	}

	public FeedItem getItem(int position) {
		if ((position >= 0) && (position < filteredItems.size())) {

			return (FeedItem) filteredItems.get(position);
		} else {

			return null;
		}
	}

	public synchronized void sortByStars() {
		sort(BY_STARS);
	}

	public synchronized void sortByTitle() {
		sort(BY_TITLE);
	}

	public synchronized void sortByDownloads() {
		sort(BY_DOWNLOADS);
	}

	public boolean nextPage() {
		currentPage++;
		// With 25 items and pageSize 10 there are 3 pages: from page 2 this moves to 3 and returns
		// false. With no items, currentPage drops to 0.
		if (currentPage >= getPageCount()) {
			currentPage = getPageCount();
			return false;
		}
		return true;
	}

	public int getPageCount() {
		// Ceiling division, and the result is also stored in pageCount: 25 items give 2 + 1 = 3.
		pageCount = filteredItems.size() / pageSize;
		if (filteredItems.size() % pageSize > 0) {
			pageCount += 1;
		}
		return pageCount;
	}

	public int getVisibleEnd() {
		// Count of items up to the end of the current page: page 3 of 25 items gives 30, capped to
		// 25.
		int visibleEnd = currentPage * pageSize;
		if (visibleEnd >= size()) {
			visibleEnd = size();
		}
		return visibleEnd;
	}

	public int size() {
		return filteredItems.size();
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Empties only the filtered view. allItems keeps its contents, and a later setFilter with
	 * different text rebuilds the view from it.
	 */
	public void clear() {
		if (filteredItems != null)
			filteredItems.clear();
	}
}
