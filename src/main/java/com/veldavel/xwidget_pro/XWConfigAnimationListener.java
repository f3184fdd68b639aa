/*
 * Loading callbacks for the local file list in XWConfigActivity. Loading shows the footer, a
 * progress event hides it, and both calls refresh the counter.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

import com.veldavel.xwidget_pro.adapter.FileListListener;

class XWConfigAnimationListener implements FileListListener {
	final XWConfigActivity activity;

	XWConfigAnimationListener(XWConfigActivity _cfgActivity) {
		this.activity = _cfgActivity;
	}

	@Override
	public void setLoading(boolean loading) {
		// When loading is false the footer keeps its current visibility. Only onProgress hides it.
		if(loading)
			this.activity.localFooter.setVisibility(View.VISIBLE);
		this.activity.updateCounter();
	}

	@Override
	public void onProgress(boolean inprogress, int current, int maxprogress) {
		this.activity.localFooter.setVisibility(View.GONE);
		this.activity.updateCounter();	
	}
}
