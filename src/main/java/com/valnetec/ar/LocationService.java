/*
 * Runs as a started, unbound service that registers itself as a listener with each location
 * provider present and copies every fix it receives into static fields. At start-up it seeds those
 * fields from the newest cached fix. Updates are then throttled by a 10-second minimum interval
 * and a 10-metre minimum distance, and onDestroy unregisters the listener. Any code in the process
 * reads the position through the static getters.
 */
package com.valnetec.ar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the last position reported by the GPS and network providers. The position is static,
 * so screens read it without binding; 0 means no fix yet.
 */
public class LocationService extends Service implements LocationListener {

    private static final long MIN_TIME_MILLIS = 10000;

    private static final float MIN_DISTANCE_METERS = 10;

    private static double mLatitude = 0;
    private static double mLongitude = 0;

    private LocationManager mLocationManager;

    public static double getLatitude() {
        return mLatitude;
    }

    public static double getLongitude() {
        return mLongitude;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Starts from the most recent last known fix, then follows the updates of each provider.
        Location mLastKnown = null;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            // Providers the device lacks are skipped, because requesting updates from an unknown
            // provider throws.
            if (!mLocationManager.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                Location mProviderLast = mLocationManager.getLastKnownLocation(provider);
                // Keeps whichever cached fix has the later timestamp. For example, a GPS fix at
                // time 1000 and a network fix at time 5000 leave the network fix.
                if (mProviderLast != null && (mLastKnown == null || mProviderLast.getTime() > mLastKnown.getTime())) {
                    mLastKnown = mProviderLast;
                }
                // The registration sits inside the try, so a missing permission for one provider
                // is logged and the loop still tries the next one.
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, this);
            } catch (SecurityException e) {
                Log.e("LocationService", "No location permission for " + provider);
            }
        }
        if (mLastKnown != null) {
            // Called directly so that the static fields hold a position before the first live
            // update arrives.
            onLocationChanged(mLastKnown);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. That runs
        // onCreate again, which registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this listener from every provider at once; without this call the manager
        // would keep reporting to a destroyed service.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; clients read the static getters instead.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
