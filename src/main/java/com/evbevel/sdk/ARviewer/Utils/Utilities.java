/*
 * Uses the app's private SharedPreferences file as string storage and builds a dialog that fetches
 * and shows the code for an access point. Saved codes live as one comma-separated string under one
 * key, appended by addToSavedCodes and searched by isWiFiCodeUsed. The dialog starts a worker
 * thread that calls LibreGeoSocial, packs the outcome into a Message and posts it to a Handler
 * created on the calling thread, which updates the views and saves any code received. The Facebook
 * button follows the same thread-then-Handler pattern, and the other listeners dismiss the dialog
 * or copy the code.
 */
package com.evbevel.sdk.ARviewer.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevel.apps.ARviewerPlaces.LibreGeoSocial;
import com.evbevel.findfriendsar.R;

public class Utilities
{
	/**
	 * commit() writes synchronously and blocks the caller. A null context
	 * is silently ignored.
	 */
	public static void saveToSharedPreferences(Context mContext, String key, String value)
	{
		SharedPreferences mSharedPreferences;
		if (mContext != null)
		{
			mSharedPreferences = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			if (mSharedPreferences != null)
			{
				mSharedPreferences.edit().putString(key, value).commit();
			}
		}
	}

	/**
	 * Returns the string stored under key, or null when the context is null or the key is absent.
	 */
	public static String readFromSharedPreferences(Context mContext, String key)
	{
		SharedPreferences mSharedPreferences;
		if (mContext != null)
		{
			mSharedPreferences = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			if (mSharedPreferences != null)
			{
				return mSharedPreferences.getString(key, null);
			}
		}
		return null;
	}

	/**
	 * With nothing stored, the code becomes the whole value; otherwise ",code" is appended only
	 * when isWiFiCodeUsed does not find it. Example: stored "12,34" plus "56" saves "12,34,56",
	 * while adding "34" saves "12,34" unchanged.
	 */
	public static void addToSavedCodes(Context mContext, String code)
	{
		String mWiFiCodes = Utilities.readFromSharedPreferences(mContext, Constants.SHARED_PREFERENCES_SAVED_WIFI_SPOTS);
		if(mWiFiCodes == null)
		{
			mWiFiCodes = String.valueOf(code);
		}
		else
		{
			// isWiFiCodeUsed reads the preference again and matches whole entries, so "3" does not
			// match a stored "34".
			if(isWiFiCodeUsed(mContext, String.valueOf(code)) == -1)
			{
				mWiFiCodes += ("," + code);
			}
		}
		Utilities.saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_SAVED_WIFI_SPOTS, mWiFiCodes);
	}

	/**
	 * Returns the zero-based position of the id in the saved list, or -1 when nothing is stored or
	 * no entry matches exactly. Example: saved "12,34,56" and id "34" give 1. The id must be
	 * non-null whenever a list is stored, since equals is called on it.
	 */
	public static int isWiFiCodeUsed(Context mContext, String mWifiSpotID)
	{
		String mWiFiCodes = Utilities.readFromSharedPreferences(mContext, Constants.SHARED_PREFERENCES_SAVED_WIFI_SPOTS);
		if(mWiFiCodes != null)
		{
			String [] mSplitWiFiCodes = mWiFiCodes.split(",");
			for(int i = 0; i < mSplitWiFiCodes.length; i++)
			{
				String mCurrentWiFiCode = mSplitWiFiCodes[i];
				if(mWifiSpotID.equals(mCurrentWiFiCode))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Must be called on a thread with a Looper, normally the UI thread, because the Handler below
	 * binds to that thread and the dialog is shown here.
	 */
	public static void displayCodeDialog(final Activity mActivity, final String name, final int id)
	{
		final Dialog mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_access_point_code, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		dialogView.setLayoutParams(params);

		final LinearLayout mLoadingLayout = (LinearLayout) dialogView.findViewById(R.id.loading_layout);
		final LinearLayout mFacebookLayout = (LinearLayout) dialogView.findViewById(R.id.facebook_layout);
		final LinearLayout mCodeLayout = (LinearLayout) dialogView.findViewById(R.id.code_layout);
		final LinearLayout mButtonLayout = (LinearLayout) dialogView.findViewById(R.id.button_container);

		final TextView mMessageTextView = (TextView) dialogView.findViewById(R.id.message);
		final TextView mLivesTextView = (TextView) dialogView.findViewById(R.id.lives);
		final TextView mCodeTextView = (TextView) dialogView.findViewById(R.id.code);
		final TextView mCopyTextView = (TextView) dialogView.findViewById(R.id.copy);
		ImageView mFacebookButton = (ImageView) dialogView.findViewById(R.id.facebook);
		Button mOKButton = (Button) dialogView.findViewById(R.id.ok);
		ImageView mCloseButton = (ImageView) dialogView.findViewById(R.id.close);

		// Shows the stored lives count at once; the handler reads it again when the result
		// arrives.
		mLivesTextView.setText(readFromSharedPreferences(mActivity, Constants.SHARED_PREFERENCES_LIVES));

		// Runs on the thread that called displayCodeDialog. Checks go in order: a null obj means
		// no code, then the two enum markers, then the Bundle's hasCode and message. Each branch
		// hides the loading layout.
		final Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

				String lives = readFromSharedPreferences(mActivity, Constants.SHARED_PREFERENCES_LIVES);
				mLivesTextView.setText(lives);

				if(msg.obj == null)
				{
					// Pas de code pour cet access point
					mMessageTextView.setText(mActivity.getString(R.string.no_code_for_poi)); 
					mButtonLayout.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
					return;
				}

				// Enum constants are singletons, so == matches them; a String obj sent by the
				// worker falls through to the Bundle branch.
				if(msg.obj == CODE_POSSIBLE_VALUES.AUTHENTICATE)
				{
					mMessageTextView.setText(mActivity.getString(R.string.need_to_connect_message)); 
					mButtonLayout.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
					return;
				}

				if(msg.obj == CODE_POSSIBLE_VALUES.NO_MORE_LIVES)
				{
					mMessageTextView.setText(mActivity.getString(R.string.cant_display_code_message)); 
					mButtonLayout.setVisibility(View.GONE);
					mFacebookLayout.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
					return;
				}

				Bundle mBundle = msg.getData();
				boolean mHasCode = mBundle.getBoolean("hasCode");
				if(mHasCode)
				{
					String mCode = mBundle.getString("message");
					mMessageTextView.setText(mActivity.getString(R.string.code_message, name));
					mButtonLayout.setVisibility(View.GONE);
					mFacebookLayout.setVisibility(View.GONE);
					mLoadingLayout.setVisibility(View.GONE);
					mCodeLayout.setVisibility(View.VISIBLE);
					mCodeTextView.setText(mCode);
					// The only place a code is written to the saved list, so it happens only after
					// a code has been shown.
					addToSavedCodes(mActivity, mCode);
				}
				else
				{
					String mMessage = mBundle.getString("message");
					mButtonLayout.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
					mMessageTextView.setText(mMessage);
				}
			}
		};

		// Looper.prepare runs first in the worker. The LibreGeoSocial call and the preference
		// reads run here, and results reach the views only through mHandler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				String mFacebookID = readFromSharedPreferences(mActivity, Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY);
				// Without a stored Facebook id, the one-argument verifyAccessPoint variant is used
				// and the lives count is not checked.
				if(mFacebookID == null)
				{
					// On n'est pas authentifié
					String result = LibreGeoSocial.verifyAccessPoint(mActivity, String.valueOf(id));
					Message msg = new Message();
					if(result == null)
					{
						msg.obj = null; // PAS DE CODE POUR CE POINT D'ACCES
					}
					else
					{					
						Bundle mBundle = new Bundle();
						// A result starting with "Erreur : " counts as a message, not a code, and
						// that prefix is removed before the text is stored. Example: "Erreur : X"
						// gives hasCode false and message "X".
						mBundle.putBoolean("hasCode",!result.startsWith("Erreur : "));
						mBundle.putString("message", result.replace("Erreur : ", ""));
						// The raw string makes obj non-null and different from both enum markers,
						// so the handler goes on to read the Bundle.
						msg.obj = result;
						msg.setData(mBundle);
					}
					mHandler.sendMessage(msg);
				}
				else
				{
					String mLivesString = readFromSharedPreferences(mActivity, Constants.SHARED_PREFERENCES_LIVES);
					// The lives preference must hold an integer here; parseInt throws
					// NumberFormatException on null or non-numeric text.
					int mLives = Integer.parseInt(mLivesString);
					// Zero lives skips the network call and sends NO_MORE_LIVES, which makes the
					// handler show the Facebook layout instead of the buttons.
					if(mLives == 0)
					{
						// CAN'T DISPLAY CODE
						Message msg = new Message();
						msg.obj = CODE_POSSIBLE_VALUES.NO_MORE_LIVES;
						mHandler.sendMessage(msg);
					}
					else
					{
						// DISPLAY CODE
						String result = LibreGeoSocial.verifyAccessPoint(mActivity, mFacebookID, String.valueOf(id));
						Message msg = new Message();
						if(result == null)
						{
							msg.obj = null;
						}
						else
						{
							Bundle mBundle = new Bundle();
							mBundle.putBoolean("hasCode", !result.startsWith("Erreur : "));
							mBundle.putString("message", result.replace("Erreur : ", ""));
							msg.obj = result;
							msg.setData(mBundle);
						}
						mHandler.sendMessage(msg);
					}
				}
			}

		}).start();

		mFacebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The progress dialog is created on the click thread and dismissed by the inner
				// Handler, which also hides the Facebook layout and shows the buttons again.
				final ProgressDialog mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.sharing_progress));

				final Handler mHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						mMessageTextView.setText(msg.obj.toString());
						mButtonLayout.setVisibility(View.VISIBLE);
						mFacebookLayout.setVisibility(View.GONE);
						mLoadingLayout.setVisibility(View.GONE);
						mProgressDialog.dismiss();
					}
				};

				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Looper.prepare();
						String mFacebookID = readFromSharedPreferences(mActivity, Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY);
						String result = LibreGeoSocial.shareOnFacebook(mActivity, mFacebookID);
						Message msg = new Message();
						// A null share result is replaced by the share_error string, so msg.obj is
						// non-null when the handler calls toString on it.
						if(result == null)
						{
							msg.obj = mActivity.getString(R.string.share_error);
						}
						else
						{
							msg.obj = result;
						}
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		});

		mOKButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});

		mCloseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});

		// Copies whatever the code view shows at click time with the android.text
		// ClipboardManager, then confirms with a long toast.
		mCopyTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ClipboardManager clipboard = (ClipboardManager)  mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mCodeTextView.getText().toString());
				Toast.makeText(mActivity, mActivity.getString(R.string.code_copied_to_clipboard), Toast.LENGTH_LONG).show();
			}
		});

		// The worker thread has already started by this point; the handler updates the views even
		// if the user has dismissed the dialog.
		mDialog.setContentView(dialogView);
		mDialog.show();
	}

	/**
	 * Gets TelephonyManager from the application context and returns its device id as is.
	 */
	public static String getDeviceUniqueID(Context mContext)
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	/**
	 * Markers the worker puts in Message.obj so the handler can tell these states apart from a
	 * String result.
	 */
	private static enum CODE_POSSIBLE_VALUES
	{ 
		AUTHENTICATE, 
		NO_MORE_LIVES, 
		CODE 
	}}
