/*
 * Holds the parsed fields of an advanced push message as strings, including coordinates kept as
 * text, together with two PushButton objects for the popup's actions. Both classes are
 * Serializable with plain getters and setters, so the whole object can travel in an Intent extra.
 * The nested class is static, so it serializes without an outer instance. Nothing is validated
 * here; the meaning of each button's fields is applied where the popup reads them.
 */
package com.zenlenor.pushlibrary.beans;

import java.io.Serializable;

/**
 * The content of an advanced push, shown by PushPopupActivity.
 */
public class AdvancedPushData implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String image;
	private String icon;
	private String idEnvoi;
	private String appID;
	private String deviceToken;
	/**
	 * The latitude and longitude arrive as strings, so a user has to parse them, for example with
	 * Double.parseDouble("1.5"), and handle null or malformed text.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Either button stays null until it is set, so code reading them through the getters must
	 * allow for null.
	 */
	private PushButton positiveButton;
	private PushButton negativeButton;

	/**
	 * A button of the push popup. type "1" opens lien as a URL, "2" as a map position, "3" as an
	 * SMS number; a positive lien "NULL" hides the button and a negative lien "Close" closes the
	 * popup. position "2" keeps the positive button second.
	 */
	public static class PushButton implements Serializable {

		/**
		 * Declared separately from the outer class's UID because the nested class is serialized as
		 * its own type.
		 */
		private static final long serialVersionUID = 1L;

		private String libelle;
		private String lien;
		/**
		 * type and position are strings, so they are compared with equals, for example
		 * "1".equals(getType()), not as numbers; a null value matches no case.
		 */
		private String type;
		private String position;

		public String getLibelle() {
			return libelle;
		}

		public void setLibelle(String libelle) {
			this.libelle = libelle;
		}

		public String getLien() {
			return lien;
		}

		public void setLien(String lien) {
			this.lien = lien;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIdEnvoi() {
		return idEnvoi;
	}

	public void setIdEnvoi(String idEnvoi) {
		this.idEnvoi = idEnvoi;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public PushButton getPositiveButton() {
		return positiveButton;
	}

	public void setPositiveButton(PushButton positiveButton) {
		this.positiveButton = positiveButton;
	}

	public PushButton getNegativeButton() {
		return negativeButton;
	}

	public void setNegativeButton(PushButton negativeButton) {
		this.negativeButton = negativeButton;
	}
}
