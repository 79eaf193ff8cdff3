/*
 * Holds the profile of a user signed in with Facebook, including the access token, as a
 * Serializable bean so it can be passed between components. parseFacebookUser fills it from the
 * Facebook user JSON. Every field except sexe can also be set one by one through a setter, while
 * sexe is written only by the parser.
 */
package com.valnetec.ar.beans;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <b>User Bean</b>
 */
public class User implements Serializable {

    /**
     * The Serial Version UID
     */
    private static final long serialVersionUID = 1L;

    private String facebookID;
    private String facebookAccessToken;
    private String firstname;
    private String lastname;
    /**
     * Stores the name key as it was sent and is independent of firstname and lastname; nothing
     * here joins those two into it.
     */
    private String fullName;
    private String email;
    /**
     * Only parseFacebookUser writes this field, from the gender key, because there is no setter.
     */
    private String sexe;

    public String getFacebookID() {
        return facebookID;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSexe() {
        return sexe;
    }

    /**
     * Reads the Facebook user object (id, first_name, last_name, name, email, gender). Absent
     * fields stay null; returns null for a null object.
     */
    public static User parseFacebookUser(JSONObject response) {
        if (response == null) {
            return null;
        }
        User mUser = new User();
        // optString with a null fallback leaves absent keys null instead of turning them into
        // empty strings, so every getter of a parsed user can return null.
        mUser.setFacebookID(response.optString("id", null));
        mUser.setFirstname(response.optString("first_name", null));
        mUser.setLastname(response.optString("last_name", null));
        mUser.setFullName(response.optString("name", null));
        mUser.setEmail(response.optString("email", null));
        // Assigned to the field directly because the class has no setSexe.
        mUser.sexe = response.optString("gender", null);
        return mUser;
    }
}
