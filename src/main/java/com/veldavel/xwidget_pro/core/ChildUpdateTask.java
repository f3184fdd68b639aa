/*
 * Timer task of a timed core: each tick posts update mode 1 to the main thread, which refreshes
 * the core.
 */
package com.veldavel.xwidget_pro.core;

import android.os.Message;

import java.util.TimerTask;

class ChildUpdateTask extends TimerTask {
	final BaseCore owner;

	ChildUpdateTask(BaseCore owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.updateMessage = new Message();
		owner.updateMessage.what = 1;
		owner.postUpdate(1);
	}

}
