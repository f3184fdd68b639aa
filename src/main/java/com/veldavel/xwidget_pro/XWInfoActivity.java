/*
 * Shows an info dialog whose text comes from an HTML asset, in a Simplified Chinese version when
 * that locale is active. A touch outside the window's hit rectangle and the back key both close
 * it, and click listeners are attached to the text and both layouts.
 */
package com.veldavel.xwidget_pro;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class XWInfoActivity extends SplashActivity {

	public void closeActivity(){
		 this.finish();
	}
	
	/**
	 * A public method taking a View is the form a layout's onClick attribute calls; it passes this
	 * activity to XWLib.openAppInMarket.
	 */
	public void UpradeButtonClicked(View view){
	     XWLib.openAppInMarket(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialog_bounds = new Rect();
		getWindow().getDecorView().getHitRect(dialog_bounds);
	
		if (!dialog_bounds.contains((int) ev.getX(), (int) ev.getY())) {
			this.closeActivity();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.xw_info);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		TextView textinfo = (TextView) findViewById(R.id.textinfo);
		String fileName = XWLib.isSimplifiedChineseLocale()? "info_cn.html" : "info.html";
		// Html.fromHtml turns the asset's markup into styled text before the view gets it.
		textinfo.setText(Html.fromHtml(XWLib.readAssetText(this, fileName)));
		
		textinfo.setClickable(true);
		textinfo.setFocusable(true);

		textinfo.setOnClickListener(new InfoRefreshClickListener(this));
		findViewById(R.id.layoutbg).setOnClickListener(new InfoReloadClickListener(this));
		findViewById(R.id.layout).setOnClickListener(new InfoUpdateClickListener(this));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()==KeyEvent.ACTION_DOWN) ) {
        	this.closeActivity();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
