/*
 * A class wrapping a JSONObject here, while the SDK's GraphUser is an interface made through
 * GraphObject.Factory.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphUser: a Facebook user as the Graph API's JSON object
 * describes it ("id", "first_name", "last_name", "email", "gender"...).
 */
public class GraphUser {

    private final JSONObject mInnerJSONObject;

    public GraphUser(JSONObject innerJSONObject) {
        mInnerJSONObject = innerJSONObject;
    }

    public String getId() {
        return mInnerJSONObject.optString("id", null);
    }

    public String getFirstName() {
        return mInnerJSONObject.optString("first_name", null);
    }

    public String getLastName() {
        return mInnerJSONObject.optString("last_name", null);
    }

    public JSONObject getInnerJSONObject() {
        return mInnerJSONObject;
    }
}
