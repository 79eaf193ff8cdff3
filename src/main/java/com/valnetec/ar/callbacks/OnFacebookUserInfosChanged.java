/*
 * Reacts to the login button's user-info fetch by collecting the Facebook user's id and names and
 * making sure the active session holds publish_actions. It then broadcasts, within the app, a User
 * built from the graph data. When the permission is already granted the broadcast happens at once.
 * Otherwise a session status callback is registered, and the permission is requested if the
 * session is plainly OPENED; the callback broadcasts once the permission shows up. The name and
 * token fields are shared between the fetch, the callback and sendBroadcast, which copies them
 * onto the User.
 */
package com.valnetec.ar.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.valnetec.ar.beans.User;
import com.valnetec.ar.utils.Constants;

import java.util.Arrays;

/**
 * <b>On Facebook User Infos Changed</b>
 */
public class OnFacebookUserInfosChanged implements LoginButton.UserInfoChangedCallback {

    private Activity mActivity;
    private String mFacebookToken;

    private String mFacebookID;
    private String mFacebookFullName;
    private String mFacebookFirstName;
    private String mFacebookLastName;

    /**
     * Built from the graph user's raw JSON; it must be set before sendBroadcast runs, because
     * sendBroadcast writes into it.
     */
    private User mGraphUser;

    /**
     * The session callback that waits for the publish permission, one at a time.
     */
    private Session.StatusCallback mPermissionCallback;

    public OnFacebookUserInfosChanged(Activity context) {
        mActivity = context;
    }

    @Override
    public void onUserInfoFetched(final GraphUser user) {
        // A null user leaves all fields and callbacks as they are.
        if (user != null) {
            mFacebookID = user.getId();
            mFacebookFirstName = user.getFirstName();
            mFacebookLastName = user.getLastName();
            mFacebookFullName = String.format("%s %s", mFacebookFirstName, mFacebookLastName);

            Session session = Session.getActiveSession();
            if (session.getState().isOpened() && session.getPermissions().contains("publish_actions")) {
                mFacebookToken = session.getAccessToken();
                mGraphUser = User.parseFacebookUser(user.getInnerJSONObject());
                sendBroadcast();
            } else {
                // Registered before the permission request so that the state change the request
                // causes is seen. It replaces the one of an earlier fetch.
                session.removeCallback(mPermissionCallback);
                mPermissionCallback = new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if (exception != null) {
                            exception.printStackTrace();
                        } else {
                            if (state.isOpened() && session.getPermissions().contains("publish_actions")) {
                                mFacebookToken = session.getAccessToken();
                                mGraphUser = User.parseFacebookUser(user.getInnerJSONObject());
                                sendBroadcast();
                                // Removed after its first success so that a later state change
                                // does not broadcast again.
                                session.removeCallback(this);
                            }
                        }
                    }
                };
                session.addCallback(mPermissionCallback);

                // Only the plain OPENED state triggers the request. A session in another opened
                // state, such as after a token update, just keeps the callback waiting.
                if (session.getState() == SessionState.OPENED) {
                    session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, Arrays.asList("publish_actions"))
                            .setDefaultAudience(SessionDefaultAudience.EVERYONE));
                }
            }
        }
    }

    private void sendBroadcast() {
        final Intent mIntent = new Intent(Constants.BROADCAST_FACEBOOK_INTENT_FILTER);

        // These setters run after parsing, so the fetched values win over any the parse filled in.
        mGraphUser.setFacebookID(mFacebookID);
        mGraphUser.setFullName(mFacebookFullName);
        mGraphUser.setFacebookAccessToken(mFacebookToken);
        mGraphUser.setLastname(mFacebookLastName);
        mGraphUser.setFirstname(mFacebookFirstName);

        // Receivers listen locally for this action and read the "FacebookUser" extra.
        mIntent.putExtra("FacebookUser", mGraphUser);

        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(mIntent);
    }
}
