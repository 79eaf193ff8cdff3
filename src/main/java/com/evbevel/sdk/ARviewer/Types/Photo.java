/*
 * Adds a photo URL to a GeoNode and keeps the photo's Bitmap in memory. The Bitmap is fetched
 * through the shared LibreGeoSocial instance the first time getBitmapPhoto runs.
 */
package com.evbevel.sdk.ARviewer.Types;

import android.graphics.Bitmap;

import com.evbevel.apps.ARviewerPlaces.LibreGeoSocial;

/**
 * A node showing a photo. The photo is fetched from the server once and kept; it is not
 * serialized, so a copy received in an Intent fetches it again.
 */
public class Photo extends GeoNode {

	private static final long serialVersionUID = 1L;

	private String photoUrl;
	private transient Bitmap bitmapPhoto;

	public Photo(Integer id, Double latitude, Double longitude, Double altitude, Double radius,
			String since, String position_since, String photoUrl) {
		super(id, latitude, longitude, altitude, radius, since, position_since);
		this.photoUrl = photoUrl;
	}

	/**
	 * True only once a fetch has stored a bitmap, so a caller on the main thread can check it
	 * first and avoid the blocking download.
	 */
	public boolean isBitmapPhoto() {
		return bitmapPhoto != null;
	}

	/**
	 * Fetches the photo on the first call, so call it off the main thread until isBitmapPhoto.
	 * Null when it cannot be fetched.
	 */
	public synchronized Bitmap getBitmapPhoto() {
		// A failed fetch leaves the field null, so every later call asks the server again. The
		// method is synchronized so that two threads do not fetch the same photo at once.
		if (bitmapPhoto == null) {
			bitmapPhoto = LibreGeoSocial.getInstance().getBitmap(photoUrl);
		}
		return bitmapPhoto;
	}
}
