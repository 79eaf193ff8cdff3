/*
 * Turns one JSON object of the ads response into an Interstitial. parseInterstitial is the only
 * place image is set, since the class has no setter.
 */
package com.zenlenor.pushlibrary.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interstitial ad of the ads response ("Interstitielle.data").
 */
public class Interstitial {

	private String image;

	public String getImage() {
		return image;
	}

	/**
	 * Returns null for null input or when "image" cannot be read.
	 */
	public static Interstitial parseInterstitial(JSONObject mData) {
		if (mData == null)
			return null;
		try {
			Interstitial interstitial = new Interstitial();
			// getString throws when "image" is missing, and that is turned into null below, so
			// callers need only a null check.
			interstitial.image = mData.getString("image");
			return interstitial;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
