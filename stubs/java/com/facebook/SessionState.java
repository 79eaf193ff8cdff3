/*
 * Lacks the SDK's CREATED_TOKEN_LOADED, the state a session with a cached token starts in.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState: the life cycle of a Session.
 */
public enum SessionState {

    CREATED(false, false),
    OPENING(false, false),
    OPENED(true, false),
    OPENED_TOKEN_UPDATED(true, false),
    CLOSED_LOGIN_FAILED(false, true),
    CLOSED(false, true);

    private final boolean mOpened;
    private final boolean mClosed;

    SessionState(boolean opened, boolean closed) {
        mOpened = opened;
        mClosed = closed;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isClosed() {
        return mClosed;
    }
}
