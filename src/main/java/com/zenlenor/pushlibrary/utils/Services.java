/*
 * Calls to the push server from the library. startGCM registers the device with Google Cloud
 * Messaging on a worker thread, saves the id in shared preferences and reports it through a
 * MyHttpClient. registerPushAction reports a click on a push with an HttpURLConnection on the
 * caller's thread. Both build GET URLs from API_URL and pass every parameter through encode.
 * DownloadImagesTask separately loads a picture into an ImageView, taking the URL from a tag on
 * the view.
 */
package com.zenlenor.pushlibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenlenor.pushlibrary.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Calls of the push library to the push server: device registration and push actions.
 */
public class Services {
	private static final String TAG = "GCM LOG";
	private static final String API_URL = "https://www.apps.example/service.php/api/";

	/**
	 * When Google Play services are available and no registration id is stored yet, registers
	 * with GCM in the background, stores the id with the app version and reports it to the push
	 * server.
	 */
	public static void startGCM(Context context, final String senderId, final String flurryKey) {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			Log.i(TAG, "Google Play services unavailable.");
			return;
		}
		// An empty stored id means the device is not registered yet. Any non-empty value returns
		// here, so registration and the addDevice call run only while no id is stored.
		if (!Utils.getRegistrationId(context).equals("")) {
			return;
		}
		// The thread may outlive the caller, so it keeps the application context instead of the
		// one passed in, which could be an activity.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String registrationId;
				try {
					// register blocks on the network, which is why it runs off the calling thread.
					// On failure nothing is saved, so the next startGCM call tries again.
					registrationId = GoogleCloudMessaging.getInstance(appContext).register(senderId);
				} catch (IOException e) {
					Log.e(TAG, "GCM registration failed", e);
					return;
				}
				// The version is stored before the id, since getRegistrationId reads it
				// whenever an id is present.
				Utils.saveToSharedPreferences(appContext, "slice_preferencesgcm_token_version",
						String.valueOf(Utils.getAppVersion(appContext)));
				Utils.saveToSharedPreferences(appContext, "slice_preferencesgcm_token", registrationId);
				Utils.saveToSharedPreferences(appContext, "Register", registrationId);

				// A new client is made for each call because callPushServer shuts its connection
				// manager down afterwards.
				callPushServer(new MyHttpClient(appContext), API_URL + "addDevice?key_flury="
						+ encode(flurryKey) + "&token=" + encode(registrationId) + "&device_type=Android");
			}
		}).start();
	}

	/**
	 * Tells the push server of a click on the positive button of a push. Runs synchronously, with
	 * the platform's trusted certificates (no context here for the bundled keystore).
	 */
	public static void registerPushAction(String idEnvoi, String appID, String deviceToken,
			String latitude, String longitude) {
		String url = API_URL + "pushAction?id_envoi=" + encode(idEnvoi) + "&app_id=" + encode(appID)
				+ "&token=" + encode(deviceToken) + "&latitude=" + encode(latitude) + "&longitude="
				+ encode(longitude);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Reading the response code is what sends the request and waits for the reply. The
				// body is never read; only the call itself matters to the server.
				connection.getResponseCode();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, "Call to " + url + " failed", e);
		}
	}

	/**
	 * Sends a GET and ignores the response. Failures are only logged. The connection manager is
	 * shut down in every case, so the client passed in serves one call.
	 */
	private static void callPushServer(HttpClient httpClient, String url) {
		try {
			httpClient.execute(new HttpGet(url));
		} catch (IOException e) {
			Log.e(TAG, "Call to " + url + " failed", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static String encode(String value) {
		try {
			// Null becomes an empty value, so the URL carries "token=" instead of "token=null".
			// UTF-8 is always supported, so the catch does not run in practice.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Loads the picture whose URL is in the view's tag1 into that view.
	 */
	public static class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute only after
		 * doInBackground returns, so the field is set by then.
		 */
		private ImageView imageView;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			imageView = imageViews[0];
			// The caller must put the URL on the view under R.id.tag1 before calling execute.
			String url = (String) imageView.getTag(R.id.tag1);
			try {
				InputStream in = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "Unable to load " + url, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap, from a failed download or data BitmapFactory cannot decode, leaves
			// the view as it was.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
