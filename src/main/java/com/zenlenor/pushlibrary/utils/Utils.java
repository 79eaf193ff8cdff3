package com.zenlenor.pushlibrary.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zenlenor.pushlibrary.InterstitialActivity;
import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.fragments.BannerFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static helpers for fragments, shared preferences, ad tracking URLs and external intents.
 */
public class Utils {
	static Activity cxt;

	static Intent intent_contacts;

	/**
	 * Checks whether the device currently has a network connection
	 * 
	 * @return true if the device has a network connection, false otherwise.
	 */
	public static boolean isOnline(Context ctx) {
		boolean result = false;

		// A null context reports offline. Otherwise the result is true whenever an active network
		// is reported.
		if (ctx == null) {
			result = false;
		} else {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Add Fragment to the UI
	 * 
	 * @param activity
	 * @param fragment
	 * @param content
	 * @param addToBackStack
	 */
	public static void addFragment(final FragmentActivity activity,
			Fragment fragment, int content, boolean addToBackStack) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// replace() drops whatever fragment the container held. With addToBackStack false, Back
		// will not bring it back.
		if (!addToBackStack) {
			transaction.disallowAddToBackStack();
		} else {
			transaction.addToBackStack(null);

		}

		transaction.replace(content, fragment);
		// commit() runs asynchronously. After the activity has saved its state it throws
		// IllegalStateException.
		transaction.commit();
	}

	public static void addSimpleFragment(FragmentActivity activity,
			Fragment fragment, int id_content) {

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(id_content, fragment);
		transaction.addToBackStack(null);

		transaction.commit();

	}

	public static void removeFragment(FragmentActivity activity,
			Fragment fragment) {

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Remove the fragment from its container
		transaction.remove(fragment);

		// Commit the transaction
		transaction.commit();

	}

	public static String md5(final String s) {
		StringBuffer sb = null;
		try {

			// Create MD5 Hash
			MessageDigest digest;

			digest = MessageDigest.getInstance("MD5");

			// getBytes() uses the platform default charset, so a non-ASCII input can hash
			// differently across devices. A null input throws.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			sb = new StringBuffer();
			// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte
			// 0x0A gives "10a" and then "0a". The result is always 32 lowercase hex characters.
			for (int i = 0; i < messageDigest.length; i++)
				sb.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16)
						.substring(1));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Split the Text of a String and return its last "/" segment
	 * 
	 * @param text
	 * @return
	 */
	public static String SplitText(String text) {
		// "a/b/c" gives "c". split drops trailing empty parts, so "a/b/" gives "b". A text made
		// only of slashes yields an empty array and throws ArrayIndexOutOfBoundsException.
		String[] stemp = text.split("/");
		return stemp[stemp.length - 1];
	}

	/**
	 * Get Complete Date
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		Date date = new Date();
		// '%', '2' and '0' are not pattern letters, so "%20" is copied verbatim. It puts an
		// encoded space between date and time for the query strings below. Default locale and time
		// zone apply.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy%20HH:mm:ss");
		return format.format(date);
	}

	/**
	 * Convert InputStream To String
	 * 
	 * @param is
	 * @return
	 */
	public static String inputToString(InputStream is) {
		StringBuilder total = new StringBuilder();
		try {
			// Line terminators are dropped, so lines are joined with no separator. The stream is
			// not closed here. A read error returns whatever was read before it.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total.toString();
	}

	/**
	 * Save To Shared Preferences
	 * 
	 * @param mContext
	 * @param key
	 * @param value
	 */
	public static void saveToSharedPreferences(Context mContext, String key,
			String value) {

		// A null context silently skips the write. commit() writes synchronously.
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences("slice_preferences",
							Context.MODE_PRIVATE);
			if (mSharedPreferences != null) {
				mSharedPreferences.edit().putString(key, value).commit();
			}
		}
	}

	public static String readFromSharedPreferences(Context mContext, String key) {

		String s = null;

		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences("slice_preferences",
							Context.MODE_PRIVATE);
			if (mSharedPreferences != null) {
				// Null when the key is missing or no context was given.
				s = mSharedPreferences.getString(key, null);
			}
		}
		return s;
	}

	public static String getBannerClickedURL(Context context, String flurry,
			String zone, String image) {
		// Values are concatenated without URL encoding. A missing "Register" token appears as the
		// text "null".
		return ("https://www.apps.example/service.php/api/pubClic?key_flury="
				+ flurry
				+ "&zone="
				+ zone
				+ "&token="
				+ Utils.readFromSharedPreferences(context, "Register")
				+ "&date=" + Utils.getCurrentDate() + "&image=" + image);
	}

	public static String getBannerViewedURL(Context context, String flurry,
			String zone) {
		return ("https://www.apps.example/service.php/api/backPub?date="
				+ Utils.getCurrentDate()
				+ "&key_flury="
				+ flurry
				+ "&latitude=0.0&longitude=0.0&token="
				+ Utils.readFromSharedPreferences(context, "Register")
				+ "&zone=" + zone);
	}

	public static void showToastOnUIThread(final Context mContext,
			final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Start Url in Browser
	 * 
	 * @param mContext
	 * @param url
	 */
	public static void launchURL(Context mContext, String url) {

		try {
			// validates the URL
			new URL(url);

			Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(mIntent);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			showToastOnUIThread(mContext, mContext.getString(R.string.error_message));

		}
	}

	/**
	 * 
	 * Open Google PlayStore
	 * 
	 * @param mContext
	 * @param packageName
	 */
	public static void launchPlayStore(Context mContext, String packageName) {
		if (packageName != null) {
			try {

				// The store app is tried first. The web page is the fallback when nothing handles
				// "market:".
				Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packageName));
				mContext.startActivity(mIntent);
			} catch (ActivityNotFoundException anfe) {
				launchURL(mContext,
						"https://play.google.com/store/apps/details?id="
								+ packageName);
			}

		}
	}

	public static void launchYoutubeVideo(Context mContext, String videoID) {

		if (videoID != null) {
			try {

				Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("vnd.youtube://" + videoID));
				mContext.startActivity(mIntent);

			} catch (ActivityNotFoundException anfe) {
				launchURL(mContext, "http://www.youtube.com/watch?v=" + videoID);
			}
		}
	}

	public static void launchSMS(Context mContext, String response) {
		try {
			// "numero" is read as text, so a leading zero or a plus sign is kept. Any JSON or
			// launch failure is swallowed and nothing starts.
			JSONObject smsResponse = new JSONObject(response);

			Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("smsto:" + smsResponse.getString("numero")));
			mIntent.putExtra("sms_body", smsResponse.getString("message"));
			mContext.startActivity(mIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startInterstitial(Context mContext,
			Class<? extends Activity> nextActivity, String flurry) {
		Intent intent = new Intent(mContext, InterstitialActivity.class);
		// A Class is Serializable, so it travels as a serializable extra.
		intent.putExtra("nextActivity", nextActivity);
		intent.putExtra("flurryAppId", flurry);
		mContext.startActivity(intent);
	}
	
	/**
	 * A null showBanners or showVideo throws NullPointerException when unboxed. The banner
	 * replaces the container contents and is not put on the back stack.
	 */
	public static void initAds(FragmentActivity mActivity,int ressourceID,
            String flurry,String[] zones,String currentZone, Boolean showBanners, Boolean showVideo) {
    BannerFragment fragment = new BannerFragment();
    Bundle mBundle = new Bundle();
    mBundle.putString("FlurryID", flurry);
    mBundle.putStringArray("Zones", zones);
    mBundle.putBoolean("ShowBanners", showBanners);
    mBundle.putBoolean("ShowVideo", showVideo);
    fragment.setmBannerZone(currentZone);

    fragment.setArguments(mBundle);

    Utils.addFragment(mActivity, fragment, ressourceID, false);
   }
	
	public static Boolean isBannerOutdated(String valid_until) {
		Boolean outdated;
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// The date parses to midnight at the start of that day, so the banner counts as
			// outdated for the whole named day. Unparseable text counts as not outdated. Null is
			// not caught.
			Date strDate = sdf.parse(valid_until);
			
			Date now = new Date();
			if (now.after(strDate))
				outdated = true;
			else
				outdated = false;

		} catch (ParseException e) {
			e.printStackTrace();
			outdated = false;
		}

		return outdated;
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {
		String registrationId = Utils.readFromSharedPreferences(context,
				"slice_preferencesgcm_token");
		if (registrationId == null) {
			Log.i("GCM LOG", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, the stored registration ID is
		// not returned.
		int registeredVersion = Integer.parseInt(Utils.readFromSharedPreferences(context,
				"slice_preferencesgcm_token_version"));
		int currentVersion = getAppVersion(context);
		// Any change of version code, such as an app update, discards the stored token.
		if (registeredVersion != currentVersion) {
			Log.i("GCM LOG", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package name is looked up, so this path is not expected.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 * Logs when the error is not user recoverable.
	 */
	public static boolean checkPlayServices(Activity mContext) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);
		boolean isSupported;
		// User-recoverable errors also return false. No resolution dialog is shown here.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i("GCM TAG", "This device is not supported.");
			}
			isSupported = false;
		} else {
			isSupported = true;
		}

		return isSupported;
	}

	public static String getDevicePrimaryEmail(final Context context) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccounts();

		// return the first account name that looks like an e-mail address
		for (Account account : accounts) {
			// The first account in AccountManager order wins. An empty string is returned when
			// none match.
			if (emailPattern.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}

	/**
	 * Not implemented; always returns null.
	 * 
	 * @param mContext
	 * @param mResponse
	 * @return
	 */
	public static Intent parseAddDeviceResponse(Context mContext,
			String mResponse) {

		return null;
	}

}
