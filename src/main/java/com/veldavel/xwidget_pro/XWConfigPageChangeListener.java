/*
 * Handles switching between the local tab (page 0) and the online tab (page 1) of
 * XWConfigActivity. It records the tab index, recolors the tab titles, shows or hides the search
 * views, slides the cursor image under the selected tab, and re-prepares the options menu so it
 * matches the tab.
 */
package com.veldavel.xwidget_pro;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ListAdapter;

class XWConfigPageChangeListener implements ViewPager.OnPageChangeListener {
    final XWConfigActivity activity;
    final View view;

    XWConfigPageChangeListener(XWConfigActivity _cfgActivity, View _sbox) {
        this.activity = _cfgActivity;
        this.view = _sbox;
    }

    @Override
    public void onPageSelected(int i) {
        this.activity.tabIndex = i;
        
    	if( i == 0 ){
    		ListAdapter adapter = this.activity.localGrid.getAdapter();
            // The local tab is loaded only when its grid has no adapter or an empty one. Returning
            // to a tab that already has items does not reload it.
            if(adapter == null || adapter.getCount() == 0)
            	this.activity.loadSelectedTab();
    		
            this.activity.localTab.setTextColor(0xFFFFFFFF);
            this.activity.onlineTab.setTextColor(0xFFCCCCCC);
            EditText searchEdit = this.activity.searchEdit;
            searchEdit.setVisibility(View.GONE);
            this.view.setVisibility(View.GONE);
    	}else if( i == 1 ){
    		this.activity.localTab.setTextColor(0xFFCCCCCC);
            this.activity.onlineTab.setTextColor(0xFFFFFFFF);  
            this.view.setVisibility(View.VISIBLE);
    	}
        
        // The cursor moves by its own width. For page 1 it goes from x 0 to bgWidth; for page 0 it
        // goes from bgWidth back to 0. Fill-after keeps it at the end position.
        final int bgWidth = activity.cursorImage.getWidth();
        activity.updateCounter();
        final Animation anim = new TranslateAnimation(
        		bgWidth * (1 - i), bgWidth * i, 0, 0);
        anim.setFillAfter(true);
        anim.setDuration(100);
        activity.cursorImage.startAnimation(anim);
        
        activity.onPrepareOptionsMenu(activity.optionsMenu);
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
