package com.galvalia.screenshare.premium.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * List entry for a preview holding an id, title, subtitle, a directory flag and a thumbnail
 * decoded once from the given image bytes.
 */
public class PreviewItem {
	private long id;
	private String title;
	private String subtitle;
	private boolean directory;
	private Bitmap thumbnail;
	
	public PreviewItem(long id, String title, String subtitle, boolean directory, byte[] blob) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.directory = directory;
		// A null blob gives no thumbnail. BitmapFactory also returns null for bytes it cannot
		// decode, so getThumbnail may return null either way.
		if(blob != null)
			this.thumbnail = BitmapFactory.decodeByteArray(blob, 0, blob.length);
		else
			thumbnail = null;
	}
	public long getId() { return id; }
	public String getTitle() { return title; }
	public String getSubtitle() { return subtitle; }
	public boolean isDirectory() { return directory; }
	public Bitmap getThumbnail() { return thumbnail; }
}
