/*
 * Holds one user shown as a geolocated node: a name, description, rank, thumbnail URL and an id
 * kept in its own field, plus two optional image byte arrays. The bitmap getters ignore those
 * arrays and decode the same bundled drawable on every call. In the shown code the arrays are only
 * stored, returned, cleared and tested for null.
 */
package com.evbevel.sdk.ARviewer.Types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evbevel.findfriendsar.R;

import java.io.Serializable;

public class ECUser extends GeoNode implements Serializable {

	private static final long serialVersionUID = -9121943636715457236L;
	private String name;
	private String description;
	private String mRank;
	private String mVideo_thumb_url;

	private int poi_id;

	byte[] mByteBitMapImage;

	byte[] mByteBitMapImageThumb;

	/**
	 * id is unboxed into poi_id, so a null id throws NullPointerException; the position and time
	 * values are passed only to the GeoNode constructor.
	 */
	public ECUser(Integer id, String Name, String Description, String rank,
			String video_thumb_url, String Path, Double latitude,
			Double longitude, Double altitude, Double radius, String since,
			String position_since, Double distance) {
		super(id, latitude, longitude, altitude, radius, since, position_since);
		name = Name;
		description = Description;
		mRank = rank;
		mVideo_thumb_url = video_thumb_url;
		poi_id = id;
	}

	/**
	 * Decodes the wireless_icon drawable through the context's resources each time, whatever
	 * mByteBitMapImageThumb holds.
	 */
	public Bitmap getBitmapImageThumb(Context mContext) {
		return BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.wireless_icon);
	}

	public Bitmap getBitmapImage(Context mContext) {
		return BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.wireless_icon);
	}

	/**
	 * True once a full-size image array has been set and not cleared; the thumbnail array is not
	 * checked.
	 */
	public boolean isBitmapImageLoaded() {
		return (mByteBitMapImage != null);
	}

	public void clearBitmapPhotoThumb() {
		mByteBitMapImageThumb = null;
	}

	public void clearBitmapPhoto() {
		mByteBitMapImage = null;
	}

	public String getmName() {
		return name;
	}

	public void setmName(String mName) {
		this.name = mName;
	}

	public String getmDescription() {
		return description;
	}

	public void setmDescription(String mDescription) {
		this.description = mDescription;
	}

	public String getmVideo_thumb_url() {
		return mVideo_thumb_url;
	}

	/**
	 * Returns this class's poi_id, which the constructor copies from id and setId changes without
	 * passing anything to the superclass.
	 */
	@Override
	public Integer getId() {
		return poi_id;
	}

	public void setId(int id) {
		this.poi_id = id;
	}

	public void setmVideo_thumb_url(String mVideo_thumb_url) {
		this.mVideo_thumb_url = mVideo_thumb_url;
	}

	public String getmRank() {
		return mRank;
	}

	public void setmRank(String mRank) {
		this.mRank = mRank;
	}

	public byte[] getmByteBitMapImageThumb() {
		return mByteBitMapImageThumb;
	}

	public void setmByteBitMapImageThumb(byte[] mByteBitMapImageThumb) {
		this.mByteBitMapImageThumb = mByteBitMapImageThumb;
	}

	public byte[] getmByteBitMapImage() {
		return mByteBitMapImage;
	}

	public void setmByteBitMapImage(byte[] mByteBitMapImage) {
		this.mByteBitMapImage = mByteBitMapImage;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
