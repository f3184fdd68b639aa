/*
 * Each data change lists the folder's pictures by file extension, sorted by path. It advances the
 * index by one with wraparound, persists it, and publishes the current picture's path, name,
 * 1-based position and count. Because the index is saved and loaded as state, the show resumes
 * where it left off; an empty folder resets it to -1.
 */
package com.veldavel.xwidget_pro.core;

import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.Activity_photo_preview;
import com.veldavel.xwidget_pro.app.AbstractWidget;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Photo album core (photoAlbumCore): a slide show of the pictures in a folder (attribute "path",
 * the camera folder by default). Each update shows the next picture; !OpenFile (or !open) shows
 * the current one full screen in Activity_photo_preview.
 */
public class PhotoAlbumCore extends BaseCore {
	private String path = null;
	private int index = -1;
	private String fileName = "";

	public PhotoAlbumCore(AbstractWidget app) {
		super(app);
	}

	@Override
	public boolean parseAttributes(AttributeSet attr) {
		// Null when the attribute is absent, which selects the camera folder.
		this.path = attr.getAttributeValue(null, "path");
		return super.parseAttributes(attr);
	}

	private File getFolder() {
		if (this.path == null || this.path.length() == 0)
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		return new File(this.app.resolvePath(this.path));
	}

	/**
	 * The pictures of the folder, by name.
	 */
	File[] listPhotos() {
		File[] files = getFolder().listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();
				return f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
						|| name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".webp"));
			}
		});
		// listFiles gives null when the folder is missing or is not a directory; the core then
		// sees no pictures.
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	@Override
	public void onLoadState() {
		super.onLoadState();
		this.index = getIntProperty("index", this.index);
	}

	@Override
	protected void saveState() {
		super.saveState();
		putIntProperty("index", this.index);
	}

	@Override
	public void onDataChanged() {
		if (app == null)
			return;
		File[] photos = listPhotos();
		if (photos.length == 0) {
			this.index = -1;
			this.fileName = "";
		} else {
			// The first update after -1 shows picture 0; with 3 pictures, index 2 wraps to 0. A
			// saved index beyond a shrunken folder also comes back into range, e.g. 7 with 3
			// pictures gives 2.
			this.index = (this.index + 1) % photos.length;
			this.fileName = photos[this.index].getAbsolutePath();
		}
		// Saved on every update so the position survives a reload.
		persist();
		setProperty("Photo", this.fileName);
		setProperty("FileName", this.fileName.length() == 0 ? "" : new File(this.fileName).getName());
		// Published 1-based, so an empty folder gives 0.
		setProperty("Index", this.index + 1);
		setProperty("Count", photos.length);
	}

	@Override
	public boolean handleAction(Object sender, String eventName) {
		if (app == null)
			return false;
		if (matches(eventName, "!OpenFile") || matches(eventName, "!open")) {
			Intent intent = new Intent(getParent().getContext(), Activity_photo_preview.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Empty when the folder holds no pictures.
			intent.putExtra("fileName", this.fileName);
			startActivitySafely(intent, null);
			return true;
		}
		return super.handleAction(sender, eventName);
	}

	@Override
	public String getTagName() {
		return "photoAlbumCore";
	}
}
