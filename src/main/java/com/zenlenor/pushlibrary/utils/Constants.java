/*
 * Builds the ads request URL from an app key and a zone list, and passes connectivity checks on to
 * Utils.isOnline.
 */
package com.zenlenor.pushlibrary.utils;

import android.content.Context;

public class Constants {

	/**
	 * The ads URL of the push server for the app and zones, e.g.
	 * ".../getPubs?key_flury=K&zones=z1,z2&". It ends with "&" so that further parameters can be
	 * appended. Null zones give "zones=&".
	 */
	public static String getAdsURL(String flurryAppId, String[] zones) {
		StringBuilder url = new StringBuilder(
				"https://www.apps.example/service.php/api/getPubs?key_flury=");
		url.append(flurryAppId).append("&zones=");
		// Zones are joined with a comma between them and none before the first, so {"a","b"} gives
		// "zones=a,b". An empty array gives "zones=", the same as null.
		if (zones != null) {
			for (int i = 0; i < zones.length; i++) {
				if (i > 0) {
					url.append(",");
				}
				url.append(zones[i]);
			}
		}
		return url.append("&").toString();
	}

	public static boolean isOnline(Context context) {
		return Utils.isOnline(context);
	}
}
