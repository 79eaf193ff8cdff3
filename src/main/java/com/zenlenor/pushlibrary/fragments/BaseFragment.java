/*
 * Base for the ad fragments. It holds the request URL, the response and the banner zone, and
 * connects a WSTask to the fragment as its NetworkJobCallBack. Subclasses set the URL, call init
 * to build the task, and override setUpLayout, which runs after networkCallFinished stores the
 * response.
 */
package com.zenlenor.pushlibrary.fragments;

import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenor.pushlibrary.utils.NetworkJobCallBack;
import com.zenlenor.pushlibrary.ws.WSTask;

public class BaseFragment extends Fragment implements NetworkJobCallBack {
	private static final String TAG = "BaseFragment";
	private String mURL;
	private String mResponse;
	private String mBannerZone;
	protected WSTask mWSTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
	    // Sets the activity window to 32-bit RGBA; the view returned is the Fragment default.
	    getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void init() {
		// Uses mURL as it is now, so setmURL has to be called before this.
		mWSTask = new WSTask(mURL, this, getActivity());
	}

	public void setUpLayout() {

	}

	@Override
	public void networkCallStarted() {
		Log.i(TAG, "networkCallStarted");
	}

	@Override
	public void networkCallFinished(String response) {
		setmResponse(response);
		Log.i(TAG, "networkCallFinished");
		// The response is stored first, so setUpLayout can read it through getmResponse.
		setUpLayout();
	}

	@Override
	public void networkCallFailed() {
		// A failure is only logged; setUpLayout does not run and the layout stays as it was.
		Log.i(TAG, "networkCallFailed");
	}

	class LayoutSetupTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs setUpLayout from doInBackground, which is off the main thread.
			setUpLayout();
			return null;
		}

	}

	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public String getmResponse() {
		return mResponse;
	}

	public void setmResponse(String mResponse) {
		this.mResponse = mResponse;
	}

	public String getmBannerZone() {
		return mBannerZone;
	}

	public void setmBannerZone(String mBannerZone) {
		this.mBannerZone = mBannerZone;
	}
	
	@Override
	public void onBackPressed() {
		 // Ends the whole app process at once instead of going back.
		 android.os.Process.killProcess(android.os.Process.myPid());
	}

}
