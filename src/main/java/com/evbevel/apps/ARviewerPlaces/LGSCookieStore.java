/*
 * All cookie storing and matching is inherited unchanged from BasicCookieStore; the subclass adds
 * no behaviour of its own.
 */
package com.evbevel.apps.ARviewerPlaces;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * The cookies of the server session, shared by the LibreGeoSocial calls.
 */
public class LGSCookieStore extends BasicCookieStore {

	private static final long serialVersionUID = 1L;
}
