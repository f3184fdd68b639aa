package com.veldavel.xwidget_pro.app;

import android.view.View;

import com.veldavel.xwidget_pro.R;

class ProgressLoadTask implements Runnable{
	final XWMainActivity activity;
	ProgressLoadTask(XWMainActivity activity){
		super();
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.hideHeader();
		activity.footerView.findViewById(R.id.progressbar).setVisibility(View.GONE);
		boolean added = activity.onlineAdapter.reload();
		// allLoaded is the inverse of reload's result, and the footer layout is hidden only
		// when it returned false.
		activity.allLoaded = !added;
		if(!added)
			activity.footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		activity.updateCounter();
	}
}
