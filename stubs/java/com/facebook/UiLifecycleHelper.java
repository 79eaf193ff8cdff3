package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper: makes sure an active Session exists (the
 * one saved in the instance state, else a new one) and keeps the activity's callback on it.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session session = null;
            if (savedInstanceState != null) {
                session = (Session) savedInstanceState.getSerializable(Session.SAVED_SESSION_KEY);
            }
            Session.setActiveSession(session != null ? session : new Session());
        }
        if (mCallback != null) {
            Session.getActiveSession().addCallback(mCallback);
        }
    }

    /**
     * Empty here, while the SDK's helper stops listening there for the active session being set or
     * unset.
     */
    public void onPause() {
    }

    /**
     * No sign-in screen is started, so no result comes back to finish a login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
        Session.saveSession(Session.getActiveSession(), outState);
    }

    public void onDestroy() {
        Session session = Session.getActiveSession();
        if (mCallback != null && session != null) {
            session.removeCallback(mCallback);
        }
    }
}
