/*
 * Shows the app's about dialog, with the version name, a logo sized to the screen, and text views
 * that each get their own click listener. A touch outside the window's hit rectangle and the back
 * key both close it through closeActivity.
 */
package com.veldavel.xwidget_pro;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class XWAboutActivity extends SplashActivity {
	/**
	 * Reads versionName from the package manager for this app's own package; onCreate catches the
	 * checked exception.
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	public void closeActivity(){
		 this.finish();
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
		setContentView(R.layout.xw_about);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// Both dimensions are scaled to 90%, so 1080x1920 gives 972x1728, and the title gets the
		// scaled width.
		w = (int) Math.round(w * 0.9);
		h = (int) Math.round(h * 0.9);

		TextView versionTitle = (TextView) findViewById(R.id.textapp);
		versionTitle.setWidth(w);
		// the logo is sized from the smaller of the two dimensions
		if (w > h) {
			w = h;
		}

		TextView textver = (TextView) findViewById(R.id.textver);
		// If the version cannot be read, the stack trace is printed and setText is skipped, so the
		// view keeps its layout text.
		try {
			textver.setText(getResources().getString(R.string.ver) + " "+ getVersionName());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final ImageView img = (ImageView) findViewById(R.id.imglogo);
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		if (lp != null) {
			// The logo is a square 75% of the smaller scaled dimension, so on a 1080x1920 screen
			// 972 becomes 729 px in either orientation. When the view has no layout params its
			// size is left alone.
			lp.height = lp.width = (int) (w * 0.75);
			img.setLayoutParams(lp);
		}
		
		img.setOnClickListener(new XWAboutActionListener(this));
		TextView textinfo = (TextView) findViewById(R.id.textinfo);
		textinfo.setClickable(true);
		textinfo.setFocusable(true);

		textinfo.setOnClickListener(new XWAboutWebsiteListener(this));
		findViewById(R.id.layoutbg).setOnClickListener(new XWAboutSecondActionListener(this));
		findViewById(R.id.layout).setOnClickListener(new XWAboutThirdActionListener(this));
		findViewById(R.id.textapp).setOnClickListener(new XWAboutFourthActionListener(this));
		findViewById(R.id.textver).setOnClickListener(new XWAboutFifthActionListener(this));
		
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
