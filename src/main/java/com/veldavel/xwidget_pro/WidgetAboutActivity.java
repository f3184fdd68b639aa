/*
 * Shows a dialog-style about screen for one installed widget, chosen by the app-widget id in the
 * launching intent. onCreate looks the widget up through WidgetManager, fills the title, author
 * and description views, and loads the widget's Icon.png from its directory when external storage
 * is mounted. A tap on the layout, the image or any text view closes the screen, and so do a touch
 * outside the window's hit rectangle and the back key.
 */
package com.veldavel.xwidget_pro;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;

public class WidgetAboutActivity extends SplashActivity {

    /**
     * Holds the id read from the intent; it stays -1 when the intent carries no extras.
     */
    int widgetId = -1;
	
    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
     * setImageBitmap(null) then leaves the preview empty.
     */
    public Bitmap loadBitmap(String fileName) {
    	return BitmapFactory.decodeFile(fileName);
    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialog_bounds = new Rect();
		getWindow().getDecorView().getHitRect(dialog_bounds);
	
		// The hit rectangle is the decor view's bounds in its parent's coordinates. A touch
		// outside it closes the screen, but the event still goes to super so the gesture is
		// dispatched as usual.
		if (!dialog_bounds.contains((int) ev.getX(), (int) ev.getY())) {
			finish();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_about_layout);
        int id = AppWidgetManager.INVALID_APPWIDGET_ID;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        	this.widgetId = id;
        }
        
        // An intent whose extra holds the invalid id closes the screen before any view is filled.
        if (this.widgetId==AppWidgetManager.INVALID_APPWIDGET_ID){
        	finish();
        	return;
        }

        AbstractWidget widget = WidgetManager.bindInstance(this.getApplicationContext()).getWidget(widgetId);
        
        if (widget == null) {
        	finish();
        	return;
        }    
        
		TextView text_space = (TextView) findViewById(R.id.text_space);
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int w = dm.widthPixels;
        // The spacer takes 65% of the screen width, so 1080 px gives 702. INVISIBLE keeps the view
        // in the layout, so its width still takes up space while nothing is drawn.
        w = (int)Math.round(w*0.65);
		text_space.setWidth(w);
		text_space.setVisibility(View.INVISIBLE);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
    			finish();
			}
		});

		ImageView img = (ImageView) findViewById(R.id.image_preview);
    	// The icon is read from the widget's directory only while external storage is mounted;
    	// otherwise the image view keeps its layout default.
    	if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState())) {	
    		img.setImageBitmap( this.loadBitmap( widget.getWidgetDir()+ "/Icon.png" ) );

    	}
    	
    	img.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
    	});
		
    	// An empty author name shows as "unknown", so the line reads "by unknown".
    	String author = ("".equals(widget.getAuthorName()))?"unknown":widget.getAuthorName();
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(widget.getName());
		text_title.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
    			finish();
			}
		});
		TextView text_author = (TextView) findViewById(R.id.text_author);
		text_author.setText("by "+author);
		text_author.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
    			finish();
			}
		});
		TextView text_desc = (TextView) findViewById(R.id.text_desc);
		text_desc.setText(widget.getDescription());
		text_desc.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
    			finish();
			}
		});
		
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()==KeyEvent.ACTION_DOWN) ) {
        	finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
