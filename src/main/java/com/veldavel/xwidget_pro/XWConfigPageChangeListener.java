package com.veldavel.xwidget_pro;

import android.support.v4.view.dn;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ListAdapter;

class XWConfigPageChangeListener implements dn {
    final XWConfigActivity activity;
    final View view;

    XWConfigPageChangeListener(XWConfigActivity _cfgActivity, View _sbox) {
        this.activity = _cfgActivity;
        this.view = _sbox;
    }

    /**
     * Receives the newly selected page: 0 is the local tab, 1 the remote tab.
     */
    @Override
    public void a(int i) {
        this.activity.currentPage = i;
        
    	if( i == 0 ){
    		ListAdapter adapter = this.activity.localListView.getAdapter();
            // The local list is loaded only when it has no adapter or no items yet.
            if(adapter == null || adapter.getCount() == 0)
            	this.activity.loadLocalWidgets();
    		
            this.activity.localTabText.setTextColor(0xFFFFFFFF);
            this.activity.remoteTabText.setTextColor(0xFFCCCCCC);
            EditText searchEdit = this.activity.searchEditText;
            searchEdit.setVisibility(View.GONE);
            this.view.setVisibility(View.GONE);
    	}else if( i == 1 ){
    		this.activity.localTabText.setTextColor(0xFFCCCCCC);
            this.activity.remoteTabText.setTextColor(0xFFFFFFFF);  
            this.view.setVisibility(View.VISIBLE);
    	}
        
        final int bgWidth = activity.tabIndicator.getWidth();
        activity.refreshViews();
        final Animation anim = new TranslateAnimation(
        		bgWidth * (1 - i), bgWidth * i, 0, 0);
        // fillAfter keeps the indicator at its end position after the animation.
        anim.setFillAfter(true);
        anim.setDuration(100);
        activity.tabIndicator.startAnimation(anim);
        
        // Re-prepares the options menu so its items follow the current page.
        activity.onPrepareOptionsMenu(activity.optionsMenu);
    }

    @Override
    public void a(int i, float f, int i2) {

    }

    @Override
    public void b(int i) {

    }
}
