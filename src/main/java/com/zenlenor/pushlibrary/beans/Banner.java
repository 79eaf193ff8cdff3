/*
 * Holds one advertising banner and turns a server JSON reply into the banners for a single zone.
 * parse accepts the reply only when header.status equals "OK", ignoring case. It then walks
 * response.Zones, and for each zone whose idZone equals the requested id it builds a Banner from
 * each entry in listBannieres. Banners that Utils.isBannerOutdated reports as expired are left
 * out.
 */
package com.zenlenor.pushlibrary.beans;

import com.zenlenor.pushlibrary.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
	private String banniere;
	private String dateDeDebut;
	private String dateExpiration;
	private String url;
	private String type;

	public String getBanniere() {
		return banniere;
	}

	public void setBanniere(String banniere) {
		this.banniere = banniere;
	}

	public String getDateDeDebut() {
		return dateDeDebut;
	}

	public void setDateDeDebut(String dateDeDebut) {
		this.dateDeDebut = dateDeDebut;
	}

	public String getDateExpiration() {
		return dateExpiration;
	}

	public void setDateExpiration(String dateExpiration) {
		this.dateExpiration = dateExpiration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Banner [banniere=" + banniere + ", dateDeDebut=" + dateDeDebut
				+ ", dateExpiration=" + dateExpiration + ", url=" + url
				+ ", type=" + type + "]";
	}

	/**
	 * Returns an empty list when the status is not OK or no zone matches. Any JSONException, such
	 * as a missing field in one banner, stops parsing, and only the banners collected before it
	 * are returned.
	 */
	public static ArrayList<Banner> parse(String Json, String idZone) {
		ArrayList<Banner> banners = new ArrayList<Banner>();
		try {
			JSONObject excJsonObject = new JSONObject(Json);
			if (excJsonObject.getJSONObject("header")
					.getString("status")
					.equalsIgnoreCase("OK")) {
				JSONArray zoneJsonArray = excJsonObject.getJSONObject("response")
						.getJSONArray("Zones");
				for (int i = 0; i < zoneJsonArray.length(); i++) {
					JSONObject zoneJsonObject = zoneJsonArray.getJSONObject(i);
					// idZone is compared as a string with equals, so the match is exact and
					// case-sensitive.
					if ( zoneJsonObject.getString("idZone").equals(idZone)) {
						JSONArray bannerJsonArray = zoneJsonObject.getJSONArray("listBannieres");
						for(int j = 0 ; j < bannerJsonArray.length() ; j++){
							JSONObject bannerJsonObject = bannerJsonArray.getJSONObject(j);
							Banner banner = new Banner();
							banner.setBanniere(bannerJsonObject.getString("banniere"));
							banner.setDateDeDebut(bannerJsonObject.getString("dateDeDebut"));
							banner.setDateExpiration(bannerJsonObject.getString("dateExpiration"));
							// The banner's type comes from the "type_url" key, which BannerAdapter
							// maps to an action.
							banner.setType(bannerJsonObject.getString("type_url"));
							banner.setUrl( bannerJsonObject.getString("url"));
							if(!Utils.isBannerOutdated(banner.getDateExpiration())){
								banners.add(banner);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return banners;
	}

}
