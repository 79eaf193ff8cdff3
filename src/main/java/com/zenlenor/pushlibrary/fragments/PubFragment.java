/*
 * Splash screen that shows one interstitial ad image and then opens the activity it was given.
 * onCreateView requests the ads response for the screen size. If CacheManager already holds an
 * entry for that URL, it waits TIMER_RUNTIME before moving on; otherwise it moves on at once.
 * setUpLayout parses the interstitial from the response and loads its image into the view.
 */
package com.zenlenor.pushlibrary.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.beans.Interstitial;
import com.zenlenor.pushlibrary.utils.Constants;
import com.zenlenor.pushlibrary.utils.UrlImageViewHelper;
import com.zenlenor.pushlibrary.ws.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PubFragment extends BaseFragment {
	private View mView;
	private String flurryAppId;
	private ImageView pubImageView;
	/**
	 * Delay in milliseconds (5 seconds) before leaving the splash when cached content exists.
	 */
	private static final int TIMER_RUNTIME = 5000;
	private Class<?> nextActivity;

	/**
	 * The framework rebuilds the fragment with this one; the arguments keep what the other was given.
	 */
	public PubFragment() {
	}

	public PubFragment(Class<?> nextActivity, String flurryAppId) {
		Bundle arguments = new Bundle();
		// A Class is Serializable, so it can be stored in the Bundle.
		arguments.putSerializable("nextActivity", nextActivity);
		arguments.putString("flurryAppId", flurryAppId);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.nextActivity = (Class<?>) getArguments().getSerializable("nextActivity");
		this.flurryAppId = getArguments().getString("flurryAppId");
		mView = inflater.inflate(R.layout.fragment_pub, container, false);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity()
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		// Called with null zones, so this request asks for no banner zones.
		String url = Constants.getAdsURL(flurryAppId, null);

		setmURL(url + "width=" + screenWidth + "&height=" + screenHeight);
		// mView must already be inflated, because init looks up the image view in it.
		init();
		mWSTask.getRemoteContent();
		// Calls a second WSTask method after getRemoteContent.
		mWSTask.UpdateLocalData();
		CacheManager cacheManager = new CacheManager();
		// The cache lookup uses the same URL string that was passed to setmURL.
		if(cacheManager.getCacheEntry(url + "width=" + screenWidth +"&height="+ screenHeight,getActivity())!=null){
			Handler handler = new Handler();
	        Runnable r = new Runnable()
	        {
	            public void run() 
	            {
	            	nextView();
	            }
	        };
	        // After the delay it moves on even if no image has loaded.
	        handler.postDelayed(r, TIMER_RUNTIME);
		}else{
			// With nothing cached it leaves at once, so the ad image is never shown on screen.
			nextView();
		}		
		return mView;
	}
	
	public void nextView() {

		// If the fragment is detached by the time the timer fires, nothing happens and no activity
		// is started.
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), nextActivity);
			startActivity(intent);
			// Finishes the splash so going back from the next activity does not return here.
			getActivity().finish();
		}
		

	}

	@Override
	public void init() {
		super.init();
		pubImageView = (ImageView) mView.findViewById(R.id.pub_imageView);
	}
	
	@Override
	public void setUpLayout() {
		super.setUpLayout();
		if (getActivity() != null) {
			try {
				JSONObject jsonObject = new JSONObject(getmResponse());
				JSONObject headerObject = jsonObject.getJSONObject("header");
				// The status is compared without regard to case. Any missing key makes
				// getJSONObject or getString throw a JSONException, which is caught below and
				// leaves the image empty.
				if (headerObject.getString("status").equalsIgnoreCase("OK")) {
					JSONObject responseObject = jsonObject
							.getJSONObject("response");
					JSONObject responseBody = responseObject.getJSONObject("Interstitielle");

					Interstitial mInterstitial = Interstitial
							.parseInterstitial(responseBody.getJSONObject("data"));
					if (mInterstitial != null) {
						Log.i("image pub ", mInterstitial.getImage());
						 // Loads the interstitial image from its URL into pubImageView.
						 UrlImageViewHelper.setUrlDrawable(pubImageView,
								 mInterstitial.getImage(),null);
						 
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
