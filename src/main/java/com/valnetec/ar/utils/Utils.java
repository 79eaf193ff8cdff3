/*
 * Gathers static helpers that screens call directly. Most of them delegate to the AR viewer's
 * Utilities, the push library's Utils or Universal Image Loader, while the rest keep their state
 * in shared preferences or in static fields of Constants. The image helpers create one ImageLoader
 * and share it through Constants. The POI helpers write a JSON array that
 * LibreGeoSocial.parseNodesArray reads back, so the two formats have to change together. The zone
 * check runs a point-in-polygon test over fixed polygons taken from Constants.
 */
package com.valnetec.ar.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import com.evbevel.apps.ARviewerPlaces.LibreGeoSocial;
import com.evbevel.sdk.ARviewer.Types.ECUser;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.evbevel.sdk.ARviewer.Utils.Utilities;
import com.facebook.Session;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.valnetec.ar.LoginActivity;
import com.valnetec.ar.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the app: preferences, network state, fragments, logout, zones, the offline
 * copy of the POIs, broadcasts, dialogs, images and server responses.
 */
public class Utils {

    /**
     * Same preference file and keys as the AR viewer's Utilities.
     */
    public static void saveToSharedPreferences(Context mContext, String key, String value) {
        Utilities.saveToSharedPreferences(mContext, key, value);
    }

    public static String readFromSharedPreferences(Context mContext, String key) {
        return Utilities.readFromSharedPreferences(mContext, key);
    }

    public static boolean isOnline(Context mContext) {
        return com.zenlenor.pushlibrary.utils.Utils.isOnline(mContext);
    }

    public static int getAppVersion(Context mContext) {
        return com.zenlenor.pushlibrary.utils.Utils.getAppVersion(mContext);
    }

    /**
     * The context must be an Activity.
     */
    public static void showToastOnUiThread(Context mContext, String message) {
        com.zenlenor.pushlibrary.utils.Utils.showToastOnUIThread(mContext, message);
    }

    /**
     * @return the stored GCM registration id, or "" when none is stored or the app version
     *         changed since it was stored
     */
    public static String getRegistrationId(Context mContext) {
        // Both the token and the version it was stored under must be present; if either is
        // missing, the app counts as not registered.
        String mRegistrationId = readFromSharedPreferences(mContext, Constants.SHARED_PREFERENCES_GCM_TOKEN);
        String mRegisteredVersion = readFromSharedPreferences(mContext, Constants.SHARED_PREFERENCES_GCM_TOKEN_VERSION);
        if (mRegistrationId == null || mRegisteredVersion == null) {
            Log.i("GCM LOG", "Registration not found.");
            return "";
        }
        // The versions are compared as strings. For example, a stored "7" against a current
        // version code of 8 returns "", so the caller sees no registration id.
        if (!mRegisteredVersion.equals(String.valueOf(getAppVersion(mContext)))) {
            Log.i("GCM LOG", "App version changed.");
            return "";
        }
        return mRegistrationId;
    }

    /**
     * Synchronises the texts, lives and operation state with the backend for the stored user.
     * Services.synchronise broadcasts the result.
     */
    public static class SynchData extends AsyncTask<Void, Void, Void> {

        /**
         * Held for the task's whole run, so an Activity passed here stays referenced until
         * doInBackground finishes.
         */
        private Context mContext;

        public SynchData(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When offline the task does nothing, so no result is broadcast from this run.
            if (isOnline(mContext)) {
                // Passes the stored Facebook id. That id is null after disconnect, because
                // disconnect removes the key.
                Services.synchronise(mContext, readFromSharedPreferences(mContext, Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY));
            }
            return null;
        }
    }

    /**
     * Shows the fragment in the content container under the tag. When an about page replaces
     * another one, the previous one is popped first, so Back always returns to the map.
     */
    public static void switchContent(FragmentManager fm, Fragment fragment, String tag, Boolean isShowingMainView,
            boolean addToBackStack) {
        // Boolean.FALSE.equals treats a null isShowingMainView as not false, so null never
        // triggers a pop. The pop also needs an existing back stack entry, and it is queued before
        // the new transaction, so the two run in that order.
        if (addToBackStack && Boolean.FALSE.equals(isShowingMainView) && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes every fragment currently in R.id.content before adding this one under
        // the tag.
        transaction.replace(R.id.content, fragment, tag);
        if (addToBackStack) {
            // The tag also names the back stack entry.
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous and throws if it is called after the activity has saved its
        // state.
        transaction.commit();
    }

    /**
     * Forgets the stored Facebook account, closes the Facebook session and returns to login.
     */
    public static void disconnect(Activity mActivity) {
        // A null value removes the key.
        saveToSharedPreferences(mActivity, Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY, null);
        saveToSharedPreferences(mActivity, Constants.SHARED_PREFERENCES_FACEBOOK_TOKEN, null);
        saveToSharedPreferences(mActivity, Constants.SHARED_PREFERENCES_FACEBOOK_FULL_NAME, null);

        // Only the active session is closed; closeAndClearTokenInformation also clears the token
        // cached by the Facebook SDK.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }

        // finish after startActivity removes this activity, so Back from the login screen does not
        // return to it.
        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        mActivity.finish();
    }

    /**
     * @return the codes saved by the AR viewer, or null when there are none
     */
    public static String[] getUnlockedCodes(Context mContext) {
        String mCodes = readFromSharedPreferences(mContext,
                com.evbevel.sdk.ARviewer.Utils.Constants.SHARED_PREFERENCES_SAVED_WIFI_SPOTS);
        // An empty string is treated like a missing key and gives null.
        if (mCodes == null || mCodes.length() == 0) {
            return null;
        }
        // Splits on commas, so "a,b" gives {"a","b"}. split drops trailing empty entries, so
        // "a,b," gives the same two codes and "," gives an empty array.
        return mCodes.split(",");
    }

    /**
     * @return true when the point lies inside one of the game zones
     */
    public static boolean isUserInsideWifiZone(LatLng mPosition) {
        // Short-circuits, stopping at the first polygon that contains the point.
        return isInsidePolygon(mPosition, Constants.POLYGON_MAARIF)
                || isInsidePolygon(mPosition, Constants.POLYGON_DERB_GHALEF)
                || isInsidePolygon(mPosition, Constants.POLYGON_PLACE_MED5)
                || isInsidePolygon(mPosition, Constants.POLYGON_PLACE_NATIONS_UNIS);
    }

    /**
     * Ray casting: a ray from the point crosses the border an odd number of times when the point
     * is inside.
     */
    private static boolean isInsidePolygon(LatLng mPoint, List<LatLng> mPolygon) {
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so each pass tests the edge from vertex
        // j to vertex i and the last pass closes the polygon. With vertices A, B and C, the edges
        // tested are C-A, A-B and B-C. An empty polygon skips the loop and returns false.
        for (int i = 0, j = mPolygon.size() - 1; i < mPolygon.size(); j = i++) {
            LatLng a = mPolygon.get(i);
            LatLng b = mPolygon.get(j);
            // The first test keeps only edges that straddle the point's latitude, which also
            // guarantees a.latitude != b.latitude, so the division is never by zero. The second
            // test computes the edge's longitude at that latitude and counts a crossing when the
            // point lies west of it. For example, in the square with corners at 0 and 1 and the
            // point at (0.5, 0.5), only the edge at longitude 1 counts, giving one crossing, so
            // the point is inside.
            if ((a.latitude > mPoint.latitude) != (b.latitude > mPoint.latitude)
                    && mPoint.longitude < (b.longitude - a.longitude) * (mPoint.latitude - a.latitude)
                            / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Keeps the nodes as a JSON array in the flat form LibreGeoSocial.parseNodesArray reads.
     */
    public static void saveGeoNodesToSharedPreferences(Context mContext, ArrayList<GeoNode> mNodes) {
        JSONArray mArray = new JSONArray();
        try {
            for (GeoNode mNode : mNodes) {
                // Null entries are skipped rather than written as JSON null.
                if (mNode == null) {
                    continue;
                }
                JSONObject mObject = new JSONObject();
                // put with a null value leaves the key out, so a node without an altitude, for
                // example, is saved without that key.
                mObject.put("id", mNode.getId());
                // Only ECUser nodes add a name, a description and an icone taken from the video
                // thumbnail URL. Other subclasses, such as Photo, keep only their id and position.
                if (mNode instanceof ECUser) {
                    ECUser mUser = (ECUser) mNode;
                    mObject.put("name", mUser.getmName());
                    mObject.put("description", mUser.getmDescription());
                    mObject.put("icone", mUser.getmVideo_thumb_url());
                }
                mObject.put("latitude", mNode.getLatitude());
                mObject.put("longitude", mNode.getLongitude());
                mObject.put("altitude", mNode.getAltitude());
                mArray.put(mObject);
            }
        } catch (JSONException e) {
            // put throws on a NaN or infinite number. A single bad node then abandons the whole
            // save, and the previously stored copy stays.
            e.printStackTrace();
            return;
        }
        // Overwrites the previous copy in full. An empty list saves "[]", which is read back
        // through parseNodesArray rather than as null.
        saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_GEONODES, mArray.toString());
    }

    /**
     * @return the saved nodes, or null when nothing is saved
     */
    public static ArrayList<GeoNode> readGeoNodesFromSharedPreferences(Context mContext) {
        String mNodes = readFromSharedPreferences(mContext, Constants.SHARED_PREFERENCES_GEONODES);
        // Only a missing key gives null here; an empty or malformed string is passed to
        // parseNodesArray as it is.
        if (mNodes == null) {
            return null;
        }
        return LibreGeoSocial.parseNodesArray(mNodes);
    }

    /**
     * Local broadcast; receivers register with LocalBroadcastManager.
     */
    public static void sendBroadcast(Context mContext, Intent mIntent) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
    }

    /**
     * @return an indeterminate, non cancelable dialog with the message, not yet shown
     */
    public static ProgressDialog getProgressDialog(Context mContext, String message) {
        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so Back cannot dismiss it and the caller has to dismiss it.
        mProgressDialog.setCancelable(false);
        return mProgressDialog;
    }

    public static void displayImage(Context mContext, String url, ImageView mImageView) {
        // Sets up the loader on demand, so this works even when LoadingTask never ran. After the
        // first set-up, the check returns at once.
        initImageLoader(mContext);
        Constants.mImageLoader.displayImage(url, mImageView, Constants.options);
    }

    /**
     * Sets up the image loader once; a screen restored without the login screen sets it up on its
     * first image.
     */
    static synchronized void initImageLoader(Context mContext) {
        // Returns early once the loader is set up, so the Constants fields are built only once per
        // process. synchronized stops LoadingTask's background thread and a screen's first image
        // from building them twice.
        if (Constants.mImageLoader != null && Constants.mImageLoader.isInited()) {
            return;
        }
        // Uses the application context so the loader's process-wide configuration does not keep an
        // Activity alive.
        Context mAppContext = mContext.getApplicationContext();
        Constants.cacheDir = StorageUtils.getCacheDirectory(mAppContext);
        Constants.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        Constants.config = new ImageLoaderConfiguration.Builder(mAppContext)
                .diskCache(new UnlimitedDiskCache(Constants.cacheDir))
                .defaultDisplayImageOptions(Constants.options)
                .build();
        // ImageLoader is a process-wide singleton that other code may already have initialised, so
        // init is called only when it has not been.
        Constants.mImageLoader = ImageLoader.getInstance();
        if (!Constants.mImageLoader.isInited()) {
            Constants.mImageLoader.init(Constants.config);
        }
    }

    /**
     * @return true when the response's header.status is "OK"
     */
    public static boolean checkJsonResponseHeader(String response) {
        try {
            // A missing key, a wrong type or unparsable text raises JSONException and gives false.
            // Only the exact string "OK" passes, so "ok" fails.
            return new JSONObject(response).getJSONObject("header").getString("status").equals("OK");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reads the stream to its end, one "\n" after each line, and closes it.
     */
    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            // Decodes as UTF-8 with an 8192-character buffer. readLine strips "\r\n" and "\r" as
            // well as "\n", so Windows line endings come back as "\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty stream gives "", and a last line without a line break still gets a "\n" added.
        return sb.toString();
    }
}
