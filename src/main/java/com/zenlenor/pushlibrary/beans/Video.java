/*
 * Holds a video address with an expiry date and parses it from a server JSON reply. The public
 * parseVideo(String) checks header.status for "OK", ignoring case, then hands the response.Videos
 * object to the private overload. That overload fills only the url and the expiry, so gravity and
 * internetType stay null after parsing.
 */
package com.zenlenor.pushlibrary.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Video {

	private String url;
	private Date validity;

	private enum GRAVITY {
		CENTER, BOTTOM
	};

	private enum INTERNET_TYPES {
		DATA, WIFI, BOTH
	}

	private GRAVITY gravity;
	private INTERNET_TYPES internetType;

	public GRAVITY getGravity() {
		return gravity;
	}

	public INTERNET_TYPES getInternetType() {
		return internetType;
	}

	public String getUrl() {
		return url;
	}

	public Date getValidity() {
		return validity;
	}

	public void setGravity(GRAVITY gravity) {
		this.gravity = gravity;
	}

	public void setInternetType(INTERNET_TYPES internetType) {
		this.internetType = internetType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Expects a "yyyy/MM/dd" date. If parsing fails, including on null, the validity falls back to
	 * the current time, so isValid then returns false.
	 */
	public void setValidity(String validity) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			this.validity = sdf.parse(validity);
		} catch (Exception e) {
			e.printStackTrace();
			this.validity = new Date();
		}
	}

	/**
	 * Returns true only when the current time is strictly earlier than validity. setValidity must
	 * have run first, or this throws on the null date.
	 */
	public Boolean isValid() {
		Date now = new Date();
		// For example, a validity of 2030/01/01 at midnight gives true until that instant, and
		// false from then on.
		return now.getTime() < this.validity.getTime() ? true : false;
	}

	/**
	 * Returns null only for a null object. If a field is missing, the exception is caught and a
	 * partly filled Video is returned, possibly with a null validity.
	 */
	private static Video parseVideo(JSONObject mResponse) {

		Video mVideo;
		if (mResponse == null)
			return null;

		mVideo = new Video();

		try {

			mVideo.setUrl(mResponse.getString("url"));
			mVideo.setValidity(mResponse.getString("dateExpiration"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mVideo;
	}

	/**
	 * Returns null for null input, for a non-OK status, or when the JSON fails to parse or lacks
	 * response.Videos.
	 */
	public static Video parseVideo(String mResponse) {
		if (mResponse == null)
			return null;

		Video video = null;

		JSONObject mJsonObject;
		try {
			mJsonObject = new JSONObject(mResponse);
			if (mJsonObject
					.getJSONObject("header")
					.getString("status")
					.equalsIgnoreCase(
							"OK")) {
				JSONObject mVideoObject = mJsonObject.getJSONObject(
						"response").getJSONObject("Videos");
				video = parseVideo(mVideoObject);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return video;

	}

}
