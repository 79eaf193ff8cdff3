/*
 * The SDK's Session opens through Facebook's login screen, passes through OPENING and reports
 * later; here openForRead goes straight to OPENED before returning, takes the list and audience
 * instead of an OpenRequest, and makes its token from a random UUID.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt): holds the state,
 * the granted permissions and the access token of the user the login button signs in. Asked
 * permissions are granted at once, and each state change is told to the added callbacks.
 */
public class Session implements Serializable {

    private static final long serialVersionUID = 1L;

    static final String SAVED_SESSION_KEY = "com.facebook.Session";

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private final List<String> mPermissions = new ArrayList<String>();
    private String mAccessToken;
    private SessionDefaultAudience mDefaultAudience = SessionDefaultAudience.FRIENDS;
    private transient List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    /**
     * Told of each state change of the session.
     */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * A request for more permissions on an open session.
     */
    public static class NewPermissionsRequest {

        private final List<String> mPermissions;
        private SessionDefaultAudience mDefaultAudience = SessionDefaultAudience.FRIENDS;

        /**
         * The activity is ignored here, while the SDK's request uses it to show the permission
         * screen.
         */
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            mDefaultAudience = defaultAudience;
            return this;
        }
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putSerializable(SAVED_SESSION_KEY, session);
        }
    }

    public SessionState getState() {
        return mState;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public SessionDefaultAudience getDefaultAudience() {
        return mDefaultAudience;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks().contains(callback)) {
            callbacks().add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks().remove(callback);
    }

    /**
     * Signs in with the read permissions asked: the session gets a new token and is OPENED.
     */
    public void openForRead(List<String> readPermissions, SessionDefaultAudience defaultAudience) {
        if (readPermissions != null) {
            grant(readPermissions);
        }
        if (defaultAudience != null) {
            mDefaultAudience = defaultAudience;
        }
        mAccessToken = UUID.randomUUID().toString().replace("-", "");
        changeState(SessionState.OPENED);
    }

    /**
     * Grants the publish permissions asked; the session goes to OPENED_TOKEN_UPDATED.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!mState.isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open");
        }
        grant(request.mPermissions);
        mDefaultAudience = request.mDefaultAudience;
        changeState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * Signs out: the token and permissions are dropped and the session is CLOSED.
     */
    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mPermissions.clear();
        changeState(SessionState.CLOSED);
    }

    private void grant(List<String> permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
    }

    private void changeState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks())) {
            callback.call(this, state, null);
        }
    }

    private List<StatusCallback> callbacks() {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<StatusCallback>();
        }
        return mCallbacks;
    }
}
