package com.veldavel.xwidget_pro.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter object for main activity's pager
 */
class MainPagerAdapter extends PagerAdapter {
    private final XWMainActivity activity;
    private final ViewGroup pageContainer;
    /**
     * Construct an instance
     * @param activity main activity
     * @param container containing grid view
     */
    MainPagerAdapter(XWMainActivity activity, ViewGroup container) {
        this.activity = activity;
        this.pageContainer = container;
    }
    @Override
    public int getCount() {
        // Fixed at 2; the other overrides handle only positions 0 and 1.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        switch (position) {
        case 0:
            v = activity.onlineList;
            break;
        case 1:
            v = pageContainer;
            break;
        }
        if (v != null) {
            // Added at full size. The returned view is the object that isViewFromObject compares by
            // identity.
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            return super.instantiateItem(container, position);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        View v = null;
        switch (position) {
        case 0:
            v = activity.onlineList;
            break;
        case 1:
            v = pageContainer;
            break;
        }
        // Removes onlineList for 0 and pageContainer for 1.
        container.removeView(v);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison.
        return arg0 == arg1;
    }
};
