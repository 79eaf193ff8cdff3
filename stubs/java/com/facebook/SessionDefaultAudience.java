package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionDefaultAudience: who sees what the app publishes.
 */
public enum SessionDefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
