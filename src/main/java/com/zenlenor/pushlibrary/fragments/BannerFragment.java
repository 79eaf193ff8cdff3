/*
 * Shows ad banners in a ViewPager that scrolls on its own and, if asked, a full-screen video
 * dialog, both taken from one ads response. onCreateView reads the options from the arguments,
 * adds the screen size to the ads URL and calls init, which builds the WSTask and asks it for
 * content. When BaseFragment's networkCallFinished stores the response, it calls setUpLayout,
 * which parses banners and video from it. A Handler loop moves the pager every 10 seconds, a
 * PubView task reports the banners as viewed, and a receiver registered only while the fragment is
 * resumed retries the video when connectivity changes. The static flag means the video shows at
 * most once per process.
 */
package com.zenlenor.pushlibrary.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.adapters.BannerAdapter;
import com.zenlenor.pushlibrary.beans.Banner;
import com.zenlenor.pushlibrary.beans.Video;
import com.zenlenor.pushlibrary.utils.Constants;
import com.zenlenor.pushlibrary.utils.MyHttpClient;
import com.zenlenor.pushlibrary.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class BannerFragment extends BaseFragment {
	
	/**
	 * Root view. The scroll loop and setUpLayout switch it between VISIBLE and GONE so the whole
	 * fragment disappears when there are no banners.
	 */
	private View mView;
	private ViewPager bannerPager;
	private ArrayList<Banner> mBanners;
	private Video mVideo;
	private String flurryAppId;
	private String[] adZones;
	/**
	 * Set from the arguments; getBoolean gives false for a missing key, so a flag that is left out
	 * turns its feature off.
	 */
	private Boolean hasToShowBanners = false, hasToShowVideo = false;
	FragmentActivity context;
	/**
	 * Shared by all instances. getVideoBanner replaces it each time it runs, and onDestroyView
	 * clears it.
	 */
	static Dialog mDialog;
	private Handler handler;
	private Runnable myrunnable;


	/**
	 * Static and never reset in this class, so after the first video is shown, later instances of
	 * the fragment skip showing it.
	 */
	private static boolean wasVideoShownOnce=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_banner2, container, false);
		// The activity that getVideoBanner and PubView are handed. Each new view replaces it.
		this.context = getActivity();
		// The fragment must be created with arguments that hold these keys; with no Bundle, the
		// getString call below fails.
		Bundle mBundle = getArguments();
		this.flurryAppId = mBundle.getString("FlurryID");
		this.adZones = mBundle.getStringArray("Zones");
		this.hasToShowBanners = mBundle.getBoolean("ShowBanners");
		this.hasToShowVideo = mBundle.getBoolean("ShowVideo");

		bannerPager = (ViewPager) mView.findViewById(R.id.bannerViewpager);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity()
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		String url = Constants.getAdsURL(flurryAppId, adZones);
		// The width and height are added straight after the getAdsURL string; for example, a
		// 1080×1920 screen adds width=1080&height=1920.
		setmURL(url + "width=" + screenWidth + "&height=" + screenHeight);
		// Has to come after setmURL, because BaseFragment.init hands the current mURL to the new
		// WSTask.
		init();
		return mView;
	}

	@Override
	public void init() {
		super.init();

		// The WSTask was given this fragment as its callback, so a finished call leads to
		// networkCallFinished and then to setUpLayout below.
		mWSTask.getRemoteContent();
		if(hasToShowBanners){
			// Auto-scrolls the banners every 10 seconds
			handler=new Handler();
			myrunnable=new Runnable(){
		    public void run(){
		    	if(bannerPager!=null&&bannerPager.getAdapter()!=null){
				     int i=bannerPager.getCurrentItem();
				     int j=bannerPager.getAdapter().getCount();
				      if(j!=0){
				    	  mView.setVisibility(View.VISIBLE);
				    	  // Moves forward and wraps to the start; with 3 pages, page 2 goes to
				    	  // (2+1)%3 = 0.
				    	  bannerPager.setCurrentItem((i+1)%j, true);
				      }
				      else{
				    	  mView.setVisibility(View.GONE);
				      }
				     
				     // It posts itself again only inside the adapter check, so if the pager has no
				     // adapter when it fires, the cycle stops and is not started again.
				     handler.postDelayed(this, 10000);
		    	}
		      }
		    };
		    handler.removeCallbacks(myrunnable);
		    handler.postDelayed(myrunnable, 10000);
		}
	}

	@Override
	public void setUpLayout() {
		if (getActivity() != null) {
			super.setUpLayout();
			
			// Banners
			

			 Log.i("resp : ", "res : "+getmResponse());

			if(hasToShowBanners){
				// The zone comes from BaseFragment's mBannerZone; the view is hidden when parsing
				// gives null or an empty list.
				mBanners = Banner.parse(getmResponse(), getmBannerZone());
				if (mBanners != null && mBanners.size() != 0) {
					
					mView.setVisibility(View.VISIBLE);
				} else {
					mView.setVisibility(View.GONE);
				}
				

				// The adapter is set even when mBanners is null or empty; in that case the view
				// has already been hidden.
				BannerAdapter adapter = new BannerAdapter(getActivity(),
						mBanners, getmBannerZone(), flurryAppId);
				bannerPager.setAdapter(adapter);
				// Sends the viewed report on every pass through here, whether or not any banners
				// were parsed.
				PubView pubView = new PubView();
				pubView.execute();
			}else{
				bannerPager.setVisibility(View.GONE);
			}
			
			// Video
			if(hasToShowVideo){
				mVideo = Video.parseVideo(getmResponse());
				if(Constants.isOnline(getActivity()) && mVideo!=null){
					getVideoBanner(mVideo.getUrl(),context);
					// getVideoBanner has just replaced mDialog, so this shows the new dialog, but
					// only if no video has been shown yet in this process.
					if(mDialog!=null && !wasVideoShownOnce){
						mDialog.show();
						wasVideoShownOnce = true;
					}
				}				
			}
		}

	}

	/**
	 * Builds the full-screen translucent video dialog and stores it in the static mDialog before
	 * returning it. Its content is built in onCreate, which Dialog runs when it is first shown, so
	 * building it without calling show has no visible effect.
	 */
	public static Dialog getVideoBanner(final String url,final Context context){
		 mDialog=new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar){
	    	
	    	@Override
	    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.dialog_video);
    		// Makes the dialog window fill the screen in both directions.
    		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
    		params.height=WindowManager.LayoutParams.MATCH_PARENT;
    		params.width=WindowManager.LayoutParams.MATCH_PARENT;
    		mDialog.getWindow().setAttributes(params);
    		Button btnClose= (Button) findViewById(R.id.close);
    		final VideoView videoview = (VideoView)findViewById(R.id.videoview);
    		final ImageView loadingImageView = (ImageView) findViewById(R.id.loading);
    		MediaController mediaController = new MediaController(context);
    		mediaController.setAnchorView(videoview);
    		
    		Uri uri = Uri.parse(url);
            videoview.setOnCompletionListener( new  MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Ends this dialog when playback finishes, even if a newer one was built since.
					// The close button is the other way out.
					dismiss();
				}
		     });
            
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.e("prepared","prepared");

                    // The loading image stays on screen until the video is ready to play.
                    loadingImageView.setVisibility(View.GONE);
				}
			});
            
            btnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
            
            videoview.setMediaController(mediaController);
            
            
            videoview.setVideoURI(uri);
            videoview.requestFocus();
            // Called before the video is prepared; VideoView starts playback once preparation is
            // done.
            videoview.start();
            
	    	}
		}; 

		return mDialog;
	}
	/**
	 * Posts to the banner-viewed URL off the main thread and ignores the reply.
	 */
	public class PubView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = Utils.getBannerViewedURL(context, flurryAppId,
					getmBannerZone());

			DefaultHttpClient httpclient = new MyHttpClient(context);
			HttpPost httppost = new HttpPost(url);

			// Execute HTTP Post Request

			try {
				httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
				// Failures are only printed; no retry is made and the caller is not told.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, shutting down the client's connections.
				httpclient.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	     // Paired with the unregister in onPause, so connectivity broadcasts are handled only
	     // while the fragment is resumed.
	     LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessagesReceiver,
	    	      new IntentFilter("connection_state_changed"));
	
	}
	@Override
	public void onPause() {
		super.onPause();
		 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessagesReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the auto-scroll and lets go of the video dialog, which hold the view and its
		// activity; a new view starts both again.
		if (handler != null) {
			handler.removeCallbacks(myrunnable);
		}
		mDialog = null;
	}
	
	private BroadcastReceiver mMessagesReceiver = new BroadcastReceiver() {
		 @Override
	    public void onReceive(Context receiverContext, Intent intent) {
	        // On each broadcast it builds a new dialog if a video was parsed, but shows it only
	        // while online and only if no video has been shown yet.
	        if(Constants.isOnline(getActivity())){
		        	if(mVideo!=null)getVideoBanner(mVideo.getUrl(),context);
		        	if(mDialog!=null && !wasVideoShownOnce){
						mDialog.show();
						wasVideoShownOnce = true;
					}
	        }
	    }
	};
}
