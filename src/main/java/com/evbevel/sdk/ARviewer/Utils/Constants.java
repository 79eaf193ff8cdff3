/*
 * Holds shared values used across the app: its name, a single Random instance, the
 * SharedPreferences file name and its keys, and a call-attempt limit with a backoff delay.
 */
package com.evbevel.sdk.ARviewer.Utils;

import java.util.Random;

public class Constants
{
	public static final String APP_NAME = "WIFI7DAK";
	
	public static final Random random = new Random();
	
	public static final String SHARED_PREFERENCES_NAME = "wifi_7dak_preferences";
	public static final String SHARED_PREFERENCES_FACEBOOK_ID_KEY = "wifi_7dak_preferences_facebook_id";
	public static final String SHARED_PREFERENCES_LIVES = "wifi_7dak_preferences_lives";
	public static final String SHARED_PREFERENCES_PROBABILITY_TIME_SLOTS = "wifi_7dak_preferences_time_slots";
	/**
	 * Key for the comma-separated list that Utilities.addToSavedCodes builds.
	 */
	public static final String SHARED_PREFERENCES_SAVED_WIFI_SPOTS = "wifi_7dak_preferences_wifi_spots";
	

	public final static int MAX_WS_CALL_ATTEMPTS = 5;

	// Constants for the backoff
	public static final int BACKOFF_MILLI_SECONDS = 2000;
	
	public Constants()
	{

	}

}
