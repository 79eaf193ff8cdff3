/*
 * Carries the details of an account to be created: credentials, name, email, home position, radius
 * and country. The values are fixed by the constructor and there are no setters. The class is not
 * Serializable, so it cannot be put into an Intent extra as it stands.
 */
package com.evbevel.sdk.ARviewer.Types;

/**
 * A user account to create on the server.
 */
public class User {

	private String username;
	private String password;
	private String name;
	private String email;
	private Double latitude;
	private Double longitude;
	private Double radius;
	private String country;

	/**
	 * Every argument is stored exactly as given and nothing is checked, so a null passes straight
	 * through to its getter.
	 */
	public User(String username, String password, String name, String email, Double latitude,
			Double longitude, Double radius, String country) {
		this.username = username;
		this.password = password;
		this.name = name;
		this.email = email;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.country = country;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getRadius() {
		return radius;
	}

	public String getCountry() {
		return country;
	}
}
