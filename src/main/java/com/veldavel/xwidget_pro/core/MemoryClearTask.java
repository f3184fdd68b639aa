/*
 * Runs MemoryCore's background-app kill, then ends the clearing state and refreshes even if the
 * kill throws.
 */
package com.veldavel.xwidget_pro.core;

class MemoryClearTask implements Runnable {
	final MemoryCore owner;
	MemoryClearTask(MemoryCore owner){
		this.owner = owner;
	}
	@Override
	public void run() {
  		try{
  			owner.killBackgroundApps(owner.app.getContext());
  		}finally{
			owner.clearing = false;
			owner.clearDone = true;
			owner.refreshNow();
  		}
  	}
}
