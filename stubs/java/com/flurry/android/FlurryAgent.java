package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent (an analytics service, not rebuilt): sessions and
 * events are written to the log only.
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "start session " + apiKey + " (" + context.getClass().getSimpleName() + ")");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session (" + context.getClass().getSimpleName() + ")");
    }

    /**
     * Only logged; in Flurry it sets how long a paused session may continue.
     */
    public static void setContinueSessionMillis(long millis) {
        Log.i(TAG, "continue session millis " + millis);
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }
}
