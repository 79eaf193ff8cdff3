/*
 * Runs the main screen: a map fragment that two menu buttons swap for about-style pages, an action
 * bar whose title toggles an animated list of unlocked codes, an AR launcher and a share action.
 * onCreate sets the layout and calls init, which wires the views. If a user ID is stored, init
 * also checks Play Services and may start GCM registration in the background. onResume registers
 * two local broadcast receivers, which onPause unregisters, and it refreshes the code list.
 * isShowingCodes tracks whether that list is open across the click, back and title handlers.
 */
package com.valnetec.ar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evbevel.apps.ARviewerPlaces.LibreGeoSocial;
import com.evbevel.sdk.ARviewer.Types.GenericLayer;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.evbevel.sdk.ARviewer.Types.GeoNodePositionComparator;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.valnetec.ar.adapters.CodeAdapter;
import com.valnetec.ar.fragments.AboutFragment;
import com.valnetec.ar.fragments.MapFragment;
import com.valnetec.ar.utils.Constants;
import com.valnetec.ar.utils.Utils;
import com.valnetec.ar.views.ActionBarView;
import com.valnetec.ar.views.MyButton;
import com.valnetec.ar.views.MyTextView;
import com.zenlenor.pushlibrary.utils.Services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends FragmentActivity implements ActionBarView.OnBarClickListener,
		View.OnClickListener {

	/**
	 * Passed to Utils.switchContent in showAboutFragment; being public and static, it is shared by
	 * every instance and can be changed from outside this class.
	 */
	public static Boolean isShowingMainView = true;
	/**
	 * Fragment currently in the content area; init creates the map fragment only while this is
	 * null, and showAboutFragment replaces it.
	 */
	private Fragment mContent;

	// Components
	private LinearLayout mNotificationContainer;
	private ListView mNotificationsListView;
	/**
	 * Click handlers for all four go to onClick; the first two are painted violet while their page
	 * is shown and gray otherwise.
	 */
	private MyButton mWifi7dakButton, mHelpButton, mShareAppButton, mARButton;

	private ActionBarView mActionBar;

	// Loads the WiFi access points shown in the AR viewer
	private FetchWiFiAccessPoints mFetchWiFiAccessPoints;

	/**
	 * Shared by FetchWiFiAccessPoints and ShareTask, each of which replaces it in onPreExecute;
	 * onResume dismisses whichever one is still showing.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * True while the unlocked-codes list is visible; each path that calls hideMenu or displayMenu
	 * flips it so the flag and the view stay in step.
	 */
	private boolean isShowingCodes = false;

	/**
	 * Re-read in each onResume; null or empty makes onTitleClicked ignore taps.
	 */
	private String[] mUnlockedCodes;

	// For GCM services
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Stored user ID, or null when nobody is logged in; used to gate sharing and sent with the GCM
	 * registration.
	 */
	private String mOnlineUser;
	private String mRegistrationID;
	private GoogleCloudMessaging mGCM;
	/**
	 * Sender ID used both by Services.startGCM and by the registration in SaveDeviceToken.
	 */
	private static final String CODE_GCM_PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// init must follow setContentView, since it looks up every view by ID.
		init();

		Services.startGCM(this, CODE_GCM_PROJECT_NUMBER, Constants.FLURRY_APP_ID);
		new Utils.SynchData(this).execute();

	}

	private void init() {

		// mContent starts null on each new instance, so the map fragment is added once per
		// activity instance.
		if (mContent == null) {
			mContent = new MapFragment();
			Utils.switchContent(getSupportFragmentManager(), mContent, Constants.FRAGMENT_TAG_HOME,
					false, false);
		}

		mActionBar = (ActionBarView) findViewById(R.id.actionBar);
		mARButton = (MyButton) findViewById(R.id.ar);
		mWifi7dakButton = (MyButton) findViewById(R.id.wifi7dak);
		mHelpButton = (MyButton) findViewById(R.id.help);
		mShareAppButton = (MyButton) findViewById(R.id.share);

		mNotificationsListView = (ListView) findViewById(R.id.notifications);
		mNotificationContainer = (LinearLayout) findViewById(R.id.notifications_container);

        mActionBar.setOnBarClickListener(this);

		mARButton.setOnClickListener(this);
		mWifi7dakButton.setOnClickListener(this);
		mHelpButton.setOnClickListener(this);
		mShareAppButton.setOnClickListener(this);

		// The stored ID decides the action bar: without one the right icon is set to 0; with one
		// the left icon gets the avatar URL built by substituting the ID into the template.
		mOnlineUser = Utils.readFromSharedPreferences(this,
				Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY);
		
		if (mOnlineUser == null) {
			mActionBar.setRightIcon(0);
		} else {
			new Utils.SynchData(this).execute();
			mActionBar.setLeftIcon(Constants.URL_FACEBOOK_SMALL_AVATAR.replace(
					"+_UserFacebookID_+", mOnlineUser));
			
			// GCM setup happens only for a logged-in user with working Play Services; an empty
			// string from Utils.getRegistrationId starts SaveDeviceToken.
			if (checkPlayServices()) {
				mGCM = GoogleCloudMessaging.getInstance(this);
				mRegistrationID = Utils.getRegistrationId(this);

				if (mRegistrationID.equals("")) {
					new SaveDeviceToken().execute();
				}
			} else {
				Log.i("GCM TAG", "No valid Google Play Services APK found.");
			}
		}

	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GCM TAG", "This device is not supported.");
				// An unrecoverable result closes the activity; in both failure cases false is
				// returned, so init skips GCM setup.
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onLeftButtonClicked(View v) {

		// Re-reads the stored ID instead of trusting mOnlineUser, so a logout since init is seen;
		// a logged-in user's tap does nothing.
		mOnlineUser = Utils.readFromSharedPreferences(this,
				Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY);

		if (mOnlineUser == null) {
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing means back from the login screen does not return here.
			finish();
		}
	}

	@Override
	public void onRightButtonClicked(View v) {
		Utils.disconnect(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Receivers live only between onResume and onPause, so broadcasts sent while paused are
		// not handled here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mSynchDataReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// mMessageReceiver listens on the action named by FRAGMENT_ARGUMENT_TITLE to recolour the
		// menu buttons; mSynchDataReceiver listens for sync results.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver,
				new IntentFilter(Constants.FRAGMENT_ARGUMENT_TITLE));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mSynchDataReceiver,
				new IntentFilter(Constants.BROADCAST_SYNCHRONIZE_DATA));

		// Re-read on every resume so the badge follows newly unlocked codes: three codes give a
		// badge of 3 and a three-row adapter, while null gives 0 and keeps the earlier adapter.
		mUnlockedCodes = Utils.getUnlockedCodes(this);

		if (mUnlockedCodes == null) {
			mActionBar.setNotificationCount(0);
		} else {
			mActionBar.setNotificationCount(mUnlockedCodes.length);
			CodeAdapter mCodeAdapter = new CodeAdapter(this,
					R.layout.adapter_notifications, mUnlockedCodes);
			mNotificationsListView.setAdapter(mCodeAdapter);
		}

		// Closes a dialog left open by FetchWiFiAccessPoints, whose onPostExecute starts the
		// viewer without dismissing it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// Returning false for the menu key reports it unhandled and skips default handling; every
		// other key goes to the superclass.
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			return false;
		}

		return super.onKeyDown(keycode, e);
	}

	@Override
	public void onClick(View view) {

		// Any button tap first closes an open code list.
		if (isShowingCodes) {
			hideMenu();
			isShowingCodes = !isShowingCodes;
		}

		switch (view.getId()) {
		case R.id.ar:

			// A latitude or longitude of exactly 0 counts as no fix yet; with a fix, AR also
			// requires the position to be inside the WiFi zone.
			if (LocationService.getLatitude() != 0
					&& LocationService.getLongitude() != 0) {
				if (Utils.isUserInsideWifiZone(new LatLng(
						LocationService.getLatitude(), LocationService
								.getLongitude()))) {
					FlurryAgent.onEvent("REALITE AUGMENTE DANS ZONES");
					// Configures the viewer library's server and format before the fetch task asks
					// it for nodes.
					LibreGeoSocial.getInstance().setUrl("http://poi-server.example//json.php/POI/list");
					LibreGeoSocial.getInstance().setFormat("JSON");

					mFetchWiFiAccessPoints = new FetchWiFiAccessPoints();
					mFetchWiFiAccessPoints.execute();
				} else {
					FlurryAgent.onEvent("REALITE AUGMENTE HORS ZONES");
					Utils.showToastOnUiThread(this,
							getString(R.string.unable_to_use_ar_outside_game_area));

				}
			} else {
				Utils.showToastOnUiThread(this, getString(R.string.unavailable_position));

			}
			break;

		case R.id.wifi7dak:

			FlurryAgent.onEvent("MENU " + this.getString(R.string.app_name));
			// Both buttons are reset to gray before the tapped one turns violet, so only one is
			// highlighted.
			initBackgrounds();
			mWifi7dakButton.setBackgroundResource(R.drawable.px_violet);
			showAboutFragment(Constants.FRAGMENT_TAG_WIFI_7DAK);
			break;

		case R.id.help:

			FlurryAgent.onEvent("MENU AIDE");
			initBackgrounds();
			mHelpButton.setBackgroundResource(R.drawable.px_violet);
			showAboutFragment(Constants.FRAGMENT_TAG_ABOUT);

			break;

		case R.id.share: {
			FlurryAgent.onEvent("MENU PARTAGER");
			// Sharing needs a logged-in user; otherwise login is shown and this activity finished,
			// as in onLeftButtonClicked.
			if (mOnlineUser == null) {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			} else {
				new ShareTask().execute();
			}

		} break;
		}
	}

	/**
	 * One AboutFragment class serves both pages: its "type" argument is the tag, which also goes
	 * to switchContent.
	 */
	private void showAboutFragment(String type) {
		Bundle mBundle = new Bundle();
		mBundle.putString("type", type);

		mContent = new AboutFragment();
		mContent.setArguments(mBundle);

		Utils.switchContent(getSupportFragmentManager(), mContent, type,
				isShowingMainView, true);

	}

	private void initBackgrounds() {
		mWifi7dakButton.setBackgroundResource(R.drawable.px_gris);
		mHelpButton.setBackgroundResource(R.drawable.px_gris);
	}

	/**
	 * The "title" extra names a fragment tag: the about and WiFi tags highlight their button, and
	 * any other title leaves both gray.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mActivityTitle = intent.getStringExtra("title");

			if (mActivityTitle.equals(Constants.FRAGMENT_TAG_ABOUT)) {
				initBackgrounds();
				mHelpButton.setBackgroundResource(R.drawable.px_violet);

			} else if (mActivityTitle.equals(Constants.FRAGMENT_TAG_WIFI_7DAK)) {
				initBackgrounds();
				mWifi7dakButton.setBackgroundResource(R.drawable.px_violet);

			} else {
				initBackgrounds();

			}
		}
	};

	@Override
	public void onTitleClicked(View v) {

		// Ignoring taps with no codes keeps isShowingCodes from turning true with nothing to show.
		if (mUnlockedCodes == null || mUnlockedCodes.length <= 0) {
			return;
		}

		if (isShowingCodes) {
			hideMenu();
		} else {
			displayMenu();
		}
		isShowingCodes = !isShowingCodes;
	}

	private void hideMenu() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.hide_menu);
		// reset restarts the loaded animation from its beginning before it runs.
		animation.reset();
		mNotificationContainer.startAnimation(animation);
		mNotificationContainer.setVisibility(View.INVISIBLE);
	}

	private void displayMenu() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.show_menu);
		animation.reset();
		// Drops a hide animation that may still be running before the show animation starts.
		mNotificationContainer.clearAnimation();
		mNotificationContainer.startAnimation(animation);
		mNotificationContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open code list first, and only takes the default action when the list is
		// closed.
		if (isShowingCodes) {
			hideMenu();
			isShowingCodes = !isShowingCodes;
		} else {
			super.onBackPressed();
		}
	}

	private BroadcastReceiver mSynchDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing status extra defaults to true, so only an explicit false opens the dialog
			// with the broadcast's message.
			boolean mOpStatus = intent.getBooleanExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_OP_STATUS,
					true);
			String mStopMessage = intent
					.getStringExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_MESSAGE);

			if (!mOpStatus) {
				showOperationEndedDialog(mStopMessage);
			}

		}
	};

	/**
	 * Shows a full-width message dialog; closing it, by OK or any other way, logs the user out
	 * through Utils.disconnect.
	 */
	private void showOperationEndedDialog(final String message) {

		final Dialog mDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);

		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.dialog_operation_ended, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes raw pixels, not dp.
		params.setMargins(20, 20, 20, 20);
		v.setLayoutParams(params);

		MyTextView mMessageTextView = (MyTextView) v.findViewById(R.id.message);
		final MyButton mConfirmButton = (MyButton) v.findViewById(R.id.ok);

		mMessageTextView.setText(message);

		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disconnects here, so not again on dismiss.
				mDialog.setOnDismissListener(null);
				mDialog.dismiss();
				Utils.disconnect(MainActivity.this);
			}
		});

		// Covers dismissals not made by OK, such as back, so those also end with a disconnect.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog.dismiss();
				Utils.disconnect(MainActivity.this);
			}
		});

		mDialog.setContentView(v);
		mDialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session spans onStart to onStop; a restart within 10000 ms continues the
		// same session.
		FlurryAgent.onStartSession(this, getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000L);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Loads AR nodes off the UI thread behind a cancelable progress dialog, then starts the viewer
	 * activity.
	 */
	private class FetchWiFiAccessPoints extends AsyncTask<Void, Void, Void> {

		private ArrayList<GeoNode> mNodeList = new ArrayList<GeoNode>();

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(MainActivity.this, "",
					getString(R.string.loading_ar1_text), true);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			mNodeList.clear();

			ArrayList<GeoNode> geoNodes;

			// Online, nodes come from the server around the current position; offline, the cached
			// list is used. Any non-null result is cached again.
			if (Utils.isOnline(MainActivity.this)) {
				geoNodes = LibreGeoSocial.getInstance().getLayerNodes(LocationService.getLatitude(),
								LocationService.getLongitude());
			} else {
				geoNodes = Utils.readGeoNodesFromSharedPreferences(MainActivity.this);
			}

			if (geoNodes != null) {
				Utils.saveGeoNodesToSharedPreferences(MainActivity.this, geoNodes);
				mNodeList.addAll(geoNodes);
				Location mCurrentLocation = new Location("LocationService");
				mCurrentLocation.setLatitude(LocationService.getLatitude());
				mCurrentLocation.setLongitude(LocationService.getLongitude());
				// The library comparator orders the nodes by their position relative to the
				// current location.
				GeoNodePositionComparator mComparator = new GeoNodePositionComparator();
				mComparator.setCurrentLocation(mCurrentLocation);
				Collections.sort(mNodeList, mComparator);
			} else {
				Utils.showToastOnUiThread(MainActivity.this,
						getString(R.string.unavailable_internet_connectivity));
				// Cancelling means onPostExecute does not run, so the viewer is never started; the
				// toast is posted through the UI-thread helper because this runs in the
				// background.
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void mVoid) {

			// The dialog stays up with a second message until onResume dismisses it on return from
			// the viewer.
			mProgressDialog.setMessage(getString(R.string.loading_ar2_text));
			final Handler mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					if (mNodeList != null) {

						// The nodes are wrapped in one generic layer and passed, with the position
						// and server URL, as extras of the viewer's intent action.
						GenericLayer mylayer = new GenericLayer(0, "",
								"My Layer", "Description", null, null, null,
								null, null, null);
						mylayer.setNodes(mNodeList);

						Intent intent = new Intent(
								"com.evbevel.apps.ARviewer.VIEWER");
						intent.putExtra("LAYER", mylayer);
						intent.putExtra("LATITUDE", LocationService.getLatitude());
						intent.putExtra("LONGITUDE", LocationService.getLongitude());
						intent.putExtra("URL", LibreGeoSocial.getInstance()
								.getUrlServer());
						startActivity(intent);

					} else {
						Toast.makeText(MainActivity.this,
								getString(R.string.unknown_error_text),
								Toast.LENGTH_LONG).show();
					}
				}
			};

			// The worker thread sleeps 500 ms, then messages the handler created on the UI thread
			// in onPostExecute, so startActivity runs on the UI thread.
			new Thread(new Runnable() {
				public void run() {

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	/**
	 * Registers with GCM off the UI thread, sends the ID with the user ID through
	 * Services.registerDevice, then stores the ID and app version; an IOException skips every step
	 * after it.
	 */
	private class SaveDeviceToken extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String msg = "";
			try {
				if (mGCM == null) {
					mGCM = GoogleCloudMessaging.getInstance(MainActivity.this);
				}
				mRegistrationID = mGCM.register(CODE_GCM_PROJECT_NUMBER);
				msg = "Device registered";

				com.valnetec.ar.utils.Services.registerDevice(MainActivity.this, mOnlineUser,
						mRegistrationID);

				Utils.saveToSharedPreferences(MainActivity.this,
						Constants.SHARED_PREFERENCES_GCM_TOKEN, mRegistrationID);
				Utils.saveToSharedPreferences(
						MainActivity.this,
						Constants.SHARED_PREFERENCES_GCM_TOKEN_VERSION,
						String.valueOf(Utils.getAppVersion(MainActivity.this)));

			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			// The result is only printed; the UI is not updated.
			System.out.println(msg);
		}
	}

	/**
	 * Runs Services.share for the logged-in user behind a cancelable progress dialog, which
	 * onPostExecute dismisses.
	 */
	private class ShareTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<GeoNode> mNodeList = new ArrayList<GeoNode>();

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(MainActivity.this, "",
					getString(R.string.loading_share), true);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			com.valnetec.ar.utils.Services.share(MainActivity.this, mOnlineUser);
			return null;
		}

		@Override
		protected void onPostExecute(Void mVoid) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

}
