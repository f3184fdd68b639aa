/*
 * Shows one downloadable widget's details from the launching intent's extras and starts its
 * download in DownloadWidgetService. onCreate fills in the title, a preview image loaded from the
 * "img" URL, a single info line and the description. It also attaches gesture, touch and click
 * listeners that each take this activity, and sets ready and rating for them. Back, the home
 * button and a started download all leave through closeWithResult, so each of these exits returns
 * result code 1.
 */
package com.veldavel.xwidget_pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.xwidget_pro.util.HttpUtils;
import com.veldavel.xwidget_pro.util.WebImageView;

public class DownloadWidgetActivity extends BaseActivity {
 /**
  * Receives every touch that reaches onTouchEvent and uses DownloadWidgetFlingListener for
  * gestures.
  */
 GestureDetector gestureDetector;
 /**
  * Read from the "dc" preference in onCreate, defaulting to 1.
  */
 private int displayCount = 0;
 public String rating = "";
 public boolean ready = false;
 private GestureDetector.OnGestureListener gestureListener = new DownloadWidgetFlingListener(this);

 public void DownloadButtonClicked(View dummy) {
  // Both checks show a toast and return before any service intent is built, so the button stays
  // enabled for a retry.
  if (!XWLib.isSdCardMounted()) {
   Toast.makeText(this, getResources().getString(R.string.can_not_find_sdcard), Toast.LENGTH_SHORT).show();
   return;
  }

  if (!HttpUtils.isNetworkAvailable(getApplicationContext())) {
   Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
   return;
  }
  final Intent mIntent = getIntent();

  // The intent is kept in XWLib.downloadServiceIntent; DownloadWidgetService sets it back to null when it
  // stops while idle.
  XWLib.downloadServiceIntent = new Intent(getApplicationContext(), DownloadWidgetService.class);

  // The id defaults to -1 when missing, and the service drops such an intent without starting a
  // download.
  XWLib.downloadServiceIntent.putExtra("id", mIntent.getIntExtra("id", -1));
  XWLib.downloadServiceIntent.putExtra("title", mIntent.getStringExtra("title"));
  XWLib.downloadServiceIntent.putExtra("link", mIntent.getStringExtra("link"));
  XWLib.downloadServiceIntent.putExtra("cancel_download", false);
  // The download runs in the service, so it continues after this activity finishes just below.
  startService(XWLib.downloadServiceIntent);
  Button downloadButton = (Button) findViewById(R.id.download_button);
  downloadButton.setText(getResources().getString(R.string.downloading_widget));
  downloadButton.setEnabled(false);
  closeWithResult();

 }

 public void closeWithResult() {
  // Result code 1 is a plain int, not RESULT_OK, which is -1.
  setResult(1);
  finish();
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.download_widget_layout);
  ActionBar ab = g();
  ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title_background));
  ab.setDisplayHomeAsUpEnabled(true);
  ab.setHomeButtonEnabled(true);
  gestureDetector = new GestureDetector(this, gestureListener);
  displayCount = XWLib.getIntPreference(null, this, "dc", 1);
  final Intent mIntent = getIntent();
  setTitle(mIntent.getStringExtra("title"));
  rating = mIntent.getStringExtra("rating");
  Button downloadButton = (Button) findViewById(R.id.download_button);
  ready = true;
  downloadButton.setText(R.string.download);

  findViewById(R.id.xwidget_content_layout).setOnTouchListener(new DownloadWidgetTouchListener(this));

  findViewById(R.id.scrollview1).setOnTouchListener(new DownloadPageTouchListener(this));

  findViewById(R.id.dlgroup).setOnTouchListener(new DownloadPageSwipeListener(this));
  final String url = mIntent.getStringExtra("img");
  WebImageView mView = (WebImageView) findViewById(R.id.img);
  mView.animateOnLoad = true;

  mView.setImageURI(Uri.parse(url));
  mView.setOnTouchListener(new DownloadPageTouchHandler(this));

  TextView appText = (TextView) findViewById(R.id.textapp);
  appText.setText(mIntent.getStringExtra("title"));
  appText.setOnClickListener(new DownloadPageClickListener(this));

  appText.setOnTouchListener(new DownloadListTouchListener(this));

  TextView appversion = (TextView) findViewById(R.id.textver);

  // One line of four label: value pairs separated by three spaces; a missing extra prints as
  // "null" through string concatenation.
  appversion.setText(getApplicationContext().getString(R.string.author) + ": " + mIntent.getStringExtra("author")
   + "   " + getApplicationContext().getString(R.string.filesize) + ": " + mIntent.getStringExtra("size") + "   "
   + getApplicationContext().getString(R.string.downloads) + ": " + mIntent.getStringExtra("downloads") + "   "
   + getApplicationContext().getString(R.string.updatedate) + ": " + mIntent.getStringExtra("updated"));
  appversion.setOnClickListener(new DownloadListClickListener(this));

  appversion.setOnTouchListener(new DownloadListTouchHandler(this));
  TextView desc = (TextView) findViewById(R.id.textdesc);
  desc.setText(mIntent.getStringExtra("description"));
  desc.setOnTouchListener(new DownloadItemTouchListener(this));
 }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  if (keyCode == KeyEvent.KEYCODE_BACK) {
   // Back finishes with the same result code as the other exits, instead of the default cancelled
   // result.
   if (event.getAction() == KeyEvent.ACTION_DOWN) {
    closeWithResult();
    return true;
   }
  }
  return super.onKeyDown(keyCode, event);
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  final int itemId = item.getItemId();
  switch (itemId) {
  // The action bar's up arrow, enabled in onCreate, maps to the same exit.
  case android.R.id.home:
   closeWithResult();
   return true;
  }
  return super.onOptionsItemSelected(item);
 }

 @Override
 public boolean onTouchEvent(MotionEvent ev) {
  // Returns the detector's verdict, so touches that match no gesture are reported as not handled.
  return gestureDetector.onTouchEvent(ev);
 }

}
