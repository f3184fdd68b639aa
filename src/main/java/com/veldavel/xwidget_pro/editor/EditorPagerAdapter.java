/*
 * Pager adapter that serves pre-built page views from the fragment's pageViews list instead of
 * creating new ones.
 */
package com.veldavel.xwidget_pro.editor;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class EditorPagerAdapter extends PagerAdapter {
	
	EditorPagerAdapter(XWidgetEditorFragment owner) {
		this.owner = owner;
	}
	
	final XWidgetEditorFragment owner;
	
	@Override
    public int getCount () {
		return owner.pageViews.size();
    }

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		final View view = (View) owner.pageViews.get(position);
		// The same view instance is attached and returned as the page key, which is why
		// isViewFromObject can compare by identity.
		parent.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		// The view to remove is looked up in pageViews by position; the passed object is not used.
		container.removeView((View) owner.pageViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object item) {
		return view == item;
	}
	
}
