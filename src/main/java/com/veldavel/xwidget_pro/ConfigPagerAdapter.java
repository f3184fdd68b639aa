/*
 * Feeds a two-page pager with ready-made views: page 0 is the local container and page 1 is the
 * activity's online list. Each page object is the view itself, so isViewFromObject compares
 * identity and destroyItem removes the same view that instantiateItem added.
 */
package com.veldavel.xwidget_pro;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class ConfigPagerAdapter extends PagerAdapter {
	
	final XWConfigActivity activity;
	final ViewGroup container;
	final View placeholderView;

	ConfigPagerAdapter(final XWConfigActivity activity, final ViewGroup container, final View placeholderView) {
		this.activity = activity;
		this.container = container;
		this.placeholderView = placeholderView;
	}
	
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View result = null;
		if (position == 0) {
			result = container;
			placeholderView.setVisibility(View.GONE);
		} else if (position == 1) {
			result = activity.onlineList;
			// The online adapter is attached the first time the page is shown. An empty adapter
			// starts a refresh, so the page fills itself.
			if (activity.onlineList.getAdapter() == null) {
				activity.onlineList.setAdapter(activity.onlineAdapter);
			}
			if (activity.onlineAdapter.isEmpty()) {
				activity.refreshOnlineList(true);
			}
			placeholderView.setVisibility(View.GONE);
		}
		// Only positions other than 0 and 1 reach the base implementation, and a count of 2 keeps
		// them out.
		if (result == null) {
			return super.instantiateItem(collection, position);
		} else {
			collection.addView(result);
		}
		return result;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		View page = null;
		if (position == 0) page = container;
		else if (position == 1) page = activity.onlineList;
		collection.removeView(page);
	}

}
