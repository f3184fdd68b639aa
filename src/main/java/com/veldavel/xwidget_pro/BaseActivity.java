package com.veldavel.xwidget_pro;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens (the gallery, the widget configuration and the download
 * page). Once the content view is set it runs the subclasses' view set-up hook, i(), which calls
 * initViews().
 */
public class BaseActivity extends AppCompatActivity {

	/** The support action bar of this screen. */
	public ActionBar g() {
		return getSupportActionBar();
	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		i();
	}

	/** Called once the content view is set; subclasses look up their views here. */
	public void i() {
		initViews();
	}

	/** Called by i(); subclasses look up their views here. */
	public void initViews() {
	}
}
