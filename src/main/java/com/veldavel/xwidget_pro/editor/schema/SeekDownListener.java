/*
 * Moves the seek bar one step down. SeekBar clamps at 0 and reports the change to
 * onProgressChanged, which previews the value.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.view.View;
import android.widget.SeekBar;

class SeekDownListener implements View.OnClickListener{
	final AttributeItem owner;
	final SeekBar seekBar;
	SeekDownListener(AttributeItem owner,SeekBar seekBar){
		this.owner=owner;
		this.seekBar=seekBar;
	}
	@Override
	public void onClick(View v) {
		int cv=seekBar.getProgress()-1;
		seekBar.setProgress(cv);
	}

}
