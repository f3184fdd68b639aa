/*
 * Shows a full-screen preview of the image file named by the "fileName" intent extra; when
 * XWLib.fileExists reports false it returns early with the layout shown but no bitmap or click
 * listener set.
 */
package com.veldavel.xwidget_pro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

public class Activity_photo_preview extends Activity {

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_layout_photo_preview);
  getIntent();
  String fileName = getIntent().getStringExtra("fileName");
  if (!XWLib.fileExists(fileName))
   return;
  ImageView imageView = (ImageView) findViewById(R.id.img);
  Bitmap bmp = XWLib.decodeBitmapStream(fileName);
  imageView.setImageBitmap(bmp);
  imageView.setOnClickListener(new PhotoPreviewCloseListener(this));
 }

}
