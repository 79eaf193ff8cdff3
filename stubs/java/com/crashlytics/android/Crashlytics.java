/*
 * Starting only writes a log line, while the Crashlytics SDK's start sets up crash reporting for
 * the app.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Crashlytics (a crash report service, not rebuilt): starting it is only logged.
 */
public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
    }
}
