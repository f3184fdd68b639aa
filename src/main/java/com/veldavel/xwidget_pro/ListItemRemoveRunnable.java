/*
 * Deletes the local list entry at a position fixed when the runnable was built, then redraws the
 * list so the removal shows.
 */
package com.veldavel.xwidget_pro;

class ListItemRemoveRunnable implements Runnable {

	final XWConfigActivity activity;
	final int position;
	
	ListItemRemoveRunnable(final XWConfigActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public void run() {
		activity.localAdapter.deleteItem(position);
		activity.localAdapter.notifyDataSetChanged();
	}

}
