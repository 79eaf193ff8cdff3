package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: the device counts as having Play
 * services (SUCCESS) unless a run sets another status with setAvailability.
 */
public class GooglePlayServicesUtil {

    private static int sAvailability = ConnectionResult.SUCCESS;

    public static void setAvailability(int status) {
        sAvailability = status;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return sAvailability;
    }

    /**
     * Missing, outdated or disabled services can be fixed by the user; anything else cannot.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * Ignores requestCode and shows only a message with an OK button, where the library's dialog
     * offers to install, update or enable Play services.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services unavailable (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
