/*
 * Lets the user pick an app from a grid, plus an icon and a name, for a shortcut core.
 * onContentChanged wires the views, grid taps set selectedItem, the icon listeners set
 * selectedIconPath, and OkClickListener writes the result.
 */
package com.veldavel.xwidget_pro.core.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.BaseWeatherActivity;
import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.adapter.AppInfo;
import com.veldavel.xwidget_pro.adapter.IconListAdapter;
import com.veldavel.xwidget_pro.core.ShortCutCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShortcutCoreActivity extends BaseWeatherActivity implements AdapterView.OnItemClickListener {
	private IconListAdapter adapter;
	private GridView gridView;
	/**
	 * These package-private fields are read and written directly by the listener classes.
	 */
	ImageView iconView;
	TextView nameText;
	/**
	 * Custom icon path relative to the widget directory; null means the picked app's own icon is
	 * used.
	 */
	String selectedIconPath;
	AppInfo selectedItem;
	ShortCutCore shortcutCore;
	boolean noCoreMode;

	/**
	 * Replaces the file with the bitmap as PNG; the quality of 100 is ignored because PNG is
	 * lossless, and I/O errors are only printed.
	 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onContentChanged() {
		// The adapter is kept across content changes, but the views are looked up again each time.
		if (adapter == null)
			adapter = new IconListAdapter(this);
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		nameText = (TextView) findViewById(R.id.text_name);
		iconView = (ImageView) findViewById(R.id.image_icon);
		// In nocore mode only the target app matters, so the name and icon controls are disabled
		// or hidden.
		if (noCoreMode) {
			findViewById(R.id.textView1).setVisibility(View.GONE);
			nameText.setEnabled(false);
			iconView.setVisibility(View.INVISIBLE);
		}
		if (shortcutCore != null) {
			// If the icon cannot be loaded, the layout's default image stays.
			Bitmap bm = getWidgetConfig().loadBitmap(shortcutCore.getIcon(), null);
			if (bm != null) {
				iconView.setImageBitmap(bm);
			}

			iconView.setOnLongClickListener(new IconLongClickListener(this));

			iconView.setOnClickListener(new IconClickListener(this));
			nameText.setText(shortcutCore.getDisplayName());
		}

		findViewById(R.id.button_ok).setOnClickListener(new OkClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		noCoreMode = intent.getBooleanExtra("nocore", false);
		Window window = this.getWindow();
		WindowManager.LayoutParams layout = window.getAttributes();
		// 透明度(0.0~1.0)
		layout.alpha = 0.6f;
		window.setAttributes(layout);
		// finish() does not end onCreate, so the layout is still set and shortcutCore may be null.
		if (!noCoreMode && this.getCore() == null) {
			finish();
		}
		shortcutCore = (ShortCutCore) this.getCore();
		setContentView(R.layout.activity_shortcut_core);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Picking an app clears any custom icon and uses the app's label as the name.
		selectedItem = adapter.getItemAt(position);
		iconView.setImageDrawable(selectedItem.icon);
		selectedIconPath = null;
		nameText.setText(selectedItem.label);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Items are loaded each time the activity becomes visible and cleared in onStop.
		adapter.loadItems();
	}

	@Override
	protected void onStop() {
		adapter.clearItems();
		finishOnStop = true;
		super.onStop();
	}
}
