/*
 * Adds a thumbnail URL to a GeoNode and keeps the thumbnail Bitmap in memory. The thumbnail is
 * fetched through the shared LibreGeoSocial instance on the first getBitmapImageThumb call.
 */
package com.evbevel.sdk.ARviewer.Types;

import android.graphics.Bitmap;

import com.evbevel.apps.ARviewerPlaces.LibreGeoSocial;

/**
 * A node showing a video. Its thumbnail is fetched from the server once and kept; it is not
 * serialized, so a copy received in an Intent fetches it again.
 */
public class Video extends GeoNode {

	private static final long serialVersionUID = 1L;

	private String thumbUrl;
	private transient Bitmap bitmapImageThumb;

	public Video(Integer id, Double latitude, Double longitude, Double altitude, Double radius,
			String since, String position_since, String thumbUrl) {
		super(id, latitude, longitude, altitude, radius, since, position_since);
		this.thumbUrl = thumbUrl;
	}

	/**
	 * True only after a fetch has stored a bitmap; checking it first lets a caller on the main
	 * thread avoid the blocking download.
	 */
	public boolean isBitmapImageThumbLoaded() {
		return bitmapImageThumb != null;
	}

	/**
	 * Fetches the thumbnail on the first call, so call it off the main thread until
	 * isBitmapImageThumbLoaded. Null when it cannot be fetched.
	 */
	public synchronized Bitmap getBitmapImageThumb() {
		// When the fetch yields null the field stays null, so the next call asks the server again.
		// The method lock stops two threads from fetching the same thumbnail at once.
		if (bitmapImageThumb == null) {
			bitmapImageThumb = LibreGeoSocial.getInstance().getBitmap(thumbUrl);
		}
		return bitmapImageThumb;
	}
}
