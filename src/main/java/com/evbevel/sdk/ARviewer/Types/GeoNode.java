/*
 * Stores a node's position and metadata in boxed fields so that each one can be absent. The
 * constructor fills the id, position and timestamps, while username and user_id are only set later
 * through their setters. getLocation builds an Android Location from the stored coordinates each
 * time it is called, and Photo and Video extend this class with their own media.
 */
package com.evbevel.sdk.ARviewer.Types;

import android.location.Location;

import java.io.Serializable;

/**
 * A node with a geographic position. It travels in Intent extras, so it keeps only serializable
 * fields; the Location is built on demand.
 */
public class GeoNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Double latitude;
	private Double longitude;
	private Double altitude;
	private Double radius;
	private String since;
	private String position_since;
	private String username;
	private Integer user_id;

	public GeoNode(Integer id, Double latitude, Double longitude, Double altitude, Double radius,
			String since, String position_since) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.radius = radius;
		this.since = since;
		this.position_since = position_since;
	}

	/**
	 * The node's position, or null when latitude or longitude is unknown.
	 */
	public Location getLocation() {
		if (latitude == null || longitude == null) {
			return null;
		}
		// A new Location is built on every call, with "GeoNode" as its provider name. Altitude and
		// radius are not copied, so the result carries only latitude and longitude.
		Location location = new Location("GeoNode");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	public Integer getId() {
		return id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getAltitude() {
		return altitude;
	}

	/**
	 * Unlike the other setters this one takes a float and widens it, so null cannot be passed. A
	 * value such as 1.1f is stored as about 1.100000023841858, not as exactly 1.1.
	 */
	public void setAltitude(float altitude) {
		this.altitude = (double) altitude;
	}

	public void setRadius(Double radius) {
		this.radius = radius;
	}

	public void setSince(String since) {
		this.since = since;
	}

	public void setPosition_since(String position_since) {
		this.position_since = position_since;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}
}
