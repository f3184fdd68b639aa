/*
 * Keeps the activity in step with the selected pager page. It records the tab index, swaps the tab
 * text colours, and shows or hides the indicator and search field. It then updates the counter,
 * slides the cursor image and prepares the options menu again.
 */
package com.veldavel.xwidget_pro.app;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final View indicatorView;
    private final XWMainActivity activity;
    PageChangeListener(XWMainActivity activity, View indicatorView) {
        this.activity = activity;
        this.indicatorView = indicatorView;
    }

    @Override
    public void onPageSelected(int position) {
        activity.tabIndex = position;
        // Page 1 loads on demand: a missing or empty grid adapter triggers a refresh.
        if (position == 1) {
            ListAdapter la = activity.localGrid.getAdapter();
            if (la == null || la.getCount() == 0) {
                activity.refreshCurrent();
            }
            activity.onlineTab.setTextColor(Color.LTGRAY);
            activity.localTab.setTextColor(Color.WHITE);
            indicatorView.setVisibility(View.GONE);
            activity.searchEdit.setVisibility(View.GONE);
        } else if (position == 0) {
            activity.onlineTab.setTextColor(Color.WHITE);
            activity.localTab.setTextColor(Color.LTGRAY);
            indicatorView.setVisibility(View.VISIBLE);
        }
        activity.updateCounter();
        int imageWidth = activity.cursorImage.getWidth();
        // Slides the cursor by one image width: from imageWidth to 0 when page 0 is selected, and
        // from 0 to imageWidth for page 1. fillAfter keeps it where it ends.
        Animation anim = new TranslateAnimation((1 - position) * imageWidth, position * imageWidth, 0f, 0f);
        anim.setFillAfter(true);
        anim.setDuration(100);
        activity.cursorImage.startAnimation(anim);
        // Called directly with the stored menu so its items can match the new tab.
        activity.onPrepareOptionsMenu(activity.optionsMenu);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
