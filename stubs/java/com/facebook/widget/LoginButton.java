/*
 * The SDK's LoginButton shows Facebook's login and fetches the user with a Graph request; here no
 * screen or request is made, setSignInUser has no SDK counterpart, and the callback runs during
 * the click.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's login button (a sign-in service, not rebuilt). The user a
 * click signs in is the one handed to setSignInUser: the click opens the active Session (a new
 * one when there is none or it is closed) with the read permissions asked and a token, then
 * reports that user to the UserInfoChangedCallback (null when no user was handed).
 */
public class LoginButton extends Button {

    /**
     * Told of the signed-in user after a click.
     */
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private List<String> mReadPermissions = Collections.emptyList();
    private SessionDefaultAudience mDefaultAudience = SessionDefaultAudience.FRIENDS;
    private UserInfoChangedCallback mUserInfoChangedCallback;
    private GraphUser mSignInUser;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    public void setDefaultAudience(SessionDefaultAudience defaultAudience) {
        mDefaultAudience = defaultAudience;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        mUserInfoChangedCallback = callback;
    }

    /**
     * The Facebook user that the next click signs in.
     */
    public void setSignInUser(GraphUser user) {
        mSignInUser = user;
    }

    private void signIn() {
        Session session = Session.getActiveSession();
        if (session == null || session.getState().isClosed()) {
            session = new Session();
            Session.setActiveSession(session);
        }
        if (mSignInUser != null && !session.getState().isOpened()) {
            session.openForRead(mReadPermissions, mDefaultAudience);
        }
        if (mUserInfoChangedCallback != null) {
            mUserInfoChangedCallback.onUserInfoFetched(session.getState().isOpened() ? mSignInUser : null);
        }
    }
}
