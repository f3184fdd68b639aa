/*
 * Unpacks a widget file opened through an ACTION_VIEW intent. It first checks for a mounted SD
 * card and, if none, shows an error with the action button and stops. It takes the path of the
 * intent's data URI, shows the file name and starts WidgetUnzipRunnable on a new thread. A missing
 * file is reported through UnzipResultHandler instead. The public fields are how the runnable and
 * the handler reach the path and the views.
 */
package com.veldavel.xwidget_pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class XWUnzipWidget extends SplashActivity
{
	public String widgetPath;
	public File widgetFile;
	
	public TextView infoText;
	public ProgressBar progressBar;
	public Button actionButton;
	
	Handler handler = new UnzipResultHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.xw_unzip_widget);
	    
	    infoText = (TextView)findViewById(R.id.txtinfo);
	    this.progressBar =  ((ProgressBar)findViewById(R.id.pb));
	    this.actionButton = (Button)findViewById(R.id.bt);
	    
	    // Without a card, the spinner is hidden and the action button shown, and nothing is
	    // unpacked.
	    if(!XWLib.isSdCardMounted())
	    {
	    	infoText.setText(R.string.can_not_find_sdcard);
	    	this.progressBar.setVisibility(View.INVISIBLE);
	    	this.actionButton.setVisibility(View.VISIBLE);
	    	
	    	return;
	    }
	    
		Intent intent = this.getIntent();
		final String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) 
		{

	        final Uri uri = intent.getData();
	        // Only the path part of the data URI is used, and it is treated as a local file path.
	        this.widgetPath = uri.getPath();
	        this.widgetFile = new File(this.widgetPath);
	        
	        if(this.widgetFile.exists())
	        {
	        	this.infoText.setText(getResources().getString(R.string.unpacking_widget) + ": " + this.widgetFile.getName());
		        
		        Thread t = new Thread(new WidgetUnzipRunnable(this));
		        t.start();
	        }
	        else
	        {
	        	// A missing file is reported through the handler as message 0 instead of starting
	        	// the unpack thread.
	        	handler.sendEmptyMessage(0);
	        }
		}
	}
	
	
}
