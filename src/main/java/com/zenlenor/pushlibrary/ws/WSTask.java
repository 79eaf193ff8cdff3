/*
 * Fetches a URL through a shared asynchronous HTTP client and reports to a NetworkJobCallBack,
 * with each object acting as its own response handler. Successful responses are stored in
 * CacheManager under their URL. A later getRemoteContent call hands the cached text to the
 * callback first and then still requests a fresh copy. The client is static, so each constructor
 * that builds one replaces it for every instance.
 */
package com.zenlenor.pushlibrary.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.utils.NetworkJobCallBack;

/**
 * La classe asynchrone de réccupération des données
 * 
 */
public class WSTask extends AsyncHttpResponseHandler {

	/**
	 * Built lazily by getInstance with only a context, so it has no URL or callback until the
	 * setters supply them.
	 */
	private static WSTask instance = null;
	private static AsyncHttpClient mHTTPClient;
	private String mURL;
	private RequestParams mRequestParams;
	private NetworkJobCallBack mCallback;
	private String mResult;
	private static final String TAG = "WSTask";
	private Context context;
	ProgressDialog progressDialog;

	public WSTask(String url, NetworkJobCallBack callback, Context context) {
		// Replaces the static client that all existing instances also use.
		mHTTPClient = new AsyncHttpClient(context, R.raw.mykeystore);

		mURL = url;
		mCallback = callback;
		this.context = context;
	}

	public WSTask(String url, NetworkJobCallBack callback, RequestParams params) {

		// Sets no client or context, so requests go through whatever static client an earlier
		// constructor created.
		setmRequestParams(params);
		mURL = url;
		mCallback = callback;
	}

	/**
	 * Fetch Remote Data
	 */
	public void getRemoteContent() {
		String cachedContent = CacheManager.sharedCacheManager(context)
				.getCacheEntry(mURL, context);
		if (cachedContent == null) {
			mCallback.networkCallStarted();
			mHTTPClient.get(mURL, this);
			Log.d(TAG, "Cache null : getting Remote Content");

		} else {
			Log.d(TAG, "Cache not null : reading local Content");

			// On a cache hit the callback gets networkCallFinished twice: once now with the cached
			// text and again from onSuccess with the fresh response.
			setmResult(cachedContent);
			mCallback.networkCallFinished(cachedContent);
			mCallback.networkCallStarted();
			mHTTPClient.get(mURL, this);
		}
	}

	public void UpdateLocalData() {
		mCallback.networkCallStarted();
		mHTTPClient.get(mURL, this);
		Log.d(TAG, "UpdateLocalData");

	}

	/**
	 * Send Data To Server (as a GET request)
	 * 
	 * @param params
	 *            Data To Be submited
	 */
	public void postDataToServer(RequestParams params) {
		mCallback.networkCallStarted();
		// Despite the method name, the params are sent as a GET request.
		mHTTPClient.get(mURL, params, this);

	}

	@Override
	public void onSuccess(String response) {

		Log.d(TAG, "Network SUCCESS");
		// content found online fetch it
		setmResult(response);
		mCallback.networkCallFinished(response);
		// Written after the callback runs and keyed by mURL, so the next getRemoteContent for this
		// URL finds it.
		CacheManager.sharedCacheManager(context).putCacheEntry(mURL, response,
				context);

		super.onSuccess(response);
	}

	@Override
	public void onFailure(Throwable error, String content) {

		Log.d(TAG, "Network FAILURE");
		mCallback.networkCallFailed();
		// Any exception raised while showing the toast is ignored, so networkCallFailed has
		// already run and the superclass call still follows.
		try {

			Toast.makeText(context, "Merci  de v\u00e9rifier votre connexion internet",
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {

		}

		super.onFailure(error, content);
	}

	// getters and setters

	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public NetworkJobCallBack getmCallback() {
		return mCallback;
	}

	public void setmCallback(NetworkJobCallBack mCallback) {
		this.mCallback = mCallback;
	}

	public String getmResult() {
		return mResult;
	}

	public void setmResult(String mResult) {
		this.mResult = mResult;
	}

	public RequestParams getmRequestParams() {
		return mRequestParams;
	}

	public void setmRequestParams(RequestParams mRequestParams) {
		this.mRequestParams = mRequestParams;
	}

	/**
	 * Private constructor used by getInstance
	 * */
	private WSTask(Context context) {
		mHTTPClient = new AsyncHttpClient(context, R.raw.mykeystore);
		this.context = context;
	}

	/**
	 * Get Standard Instance
	 */
	public static WSTask getInstance(Context context) {
		// The context is used only on the first call; later calls return the same object whatever
		// context they pass.
		if (instance == null) {

			instance = new WSTask(context);
		}
		return instance;
	}
}
