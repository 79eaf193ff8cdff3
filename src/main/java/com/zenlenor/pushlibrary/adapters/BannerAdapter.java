/*
 * Supplies one ViewPager page per Banner, showing the banner image loaded from its banniere
 * address. Tapping a page does two things. It sends a click-tracking GET in the background through
 * BannerClicked, tagged with the zone and the last path segment of the image address. It then acts
 * on the banner's type string: open a URL, a video, the store or SMS via Utils, or show the image
 * full screen in a dialog. The zone and flurryAppId given to the constructor are shared by every
 * click request.
 */
package com.zenlenor.pushlibrary.adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.beans.Banner;
import com.zenlenor.pushlibrary.utils.Constants;
import com.zenlenor.pushlibrary.utils.ImageViewHelperCallback;
import com.zenlenor.pushlibrary.utils.UrlImageViewHelper;
import com.zenlenor.pushlibrary.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BannerAdapter extends PagerAdapter {

	/**
	 * Type strings as they arrive in a banner's type field; getBannerType maps each one to the
	 * matching _ID constant below.
	 */
	private static final String BANNER_TYPE_URL = "url";
	private static final String BANNER_TYPE_VIDEO = "video";
	private static final String BANNER_TYPE_IMAGE = "image";
	private static final String BANNER_TYPE_APPLICATION = "store";
	private static final String BANNER_TYPE_SMS = "sms";
	private static final String BANNER_TYPE_AUDIO = "audio";

	private static final int BANNER_TYPE_URL_ID = 0;
	private static final int BANNER_TYPE_VIDEO_ID = 1;
	private static final int BANNER_TYPE_IMAGE_ID = 2;
	private static final int BANNER_TYPE_APPLICATION_ID = 3;
	private static final int BANNER_TYPE_SMS_ID = 4;
	private static final int BANNER_TYPE_AUDIO_ID = 5;

	private FragmentActivity cxt;
	private ArrayList<Banner> values;
	private BannerClicked clickPub;
	private String zone;

	private String flurryAppId;

	private Dialog mDialog;

	/**
	 * The values list is kept by reference, not copied; a null list gives a pager with zero pages.
	 */
	public BannerAdapter(FragmentActivity cxt, ArrayList<Banner> values, String Zone, String flurryAppId) {
		this.cxt = cxt;
		this.values = values;
		this.zone = Zone;
		this.flurryAppId = flurryAppId;
	}

	@Override
	public int getCount() {
		return values == null ? 0 : values.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		// Captured as final so the click listener below acts on the banner of this position, not
		// on a later one.
		final Banner banner = values.get(position);
		LayoutInflater inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout1 = inflater.inflate(R.layout.adapter_banner, null);
		ImageView bannerImageView = (ImageView) layout1
				.findViewById(R.id.bannerimage);
		bannerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String image = "";

				// String.split drops trailing empty strings, so "a/b/c.png" gives "c.png" and
				// "a/b/" gives "b", while "/" gives an empty array and leaves image as "".
				String[] images = banner.getBanniere().split("/");

				// Last path segment of the banner URL identifies the clicked image
				if (images.length != 0) {
					image = images[images.length - 1];
				}

				// With no usable image name, no tracking request is sent, but the click action
				// below still runs.
				if (!image.equals("")) {
					clickPub = new BannerClicked(cxt, zone, image);
					clickPub.execute();
				}

				handleBannerClick(banner);
			}
		});
		UrlImageViewHelper.setUrlDrawable(bannerImageView, banner.getBanniere(),
				null);
		((ViewPager) collection).addView(layout1, 0);
		return layout1;
	}

	private void handleBannerClick(Banner banner) {
		
		System.err.println(banner.getType());

		// For example, type "store" maps to 3, so the banner URL goes to launchPlayStore. Audio
		// banners match a case but do nothing.
		switch (getBannerType(banner.getType())) {
		case BANNER_TYPE_URL_ID:
			Utils.launchURL(cxt, banner.getUrl());
			break;

		case BANNER_TYPE_VIDEO_ID:
			Utils.launchYoutubeVideo(cxt, banner.getUrl());
			break;

		case BANNER_TYPE_IMAGE_ID:
			showFullScreenAdImage(banner.getUrl());
			break;

		case BANNER_TYPE_APPLICATION_ID:
			Utils.launchPlayStore(cxt, banner.getUrl());
			break;

		case BANNER_TYPE_SMS_ID:
			Utils.launchSMS(cxt, banner.getUrl());
			break;

		case BANNER_TYPE_AUDIO_ID :
			break;
		}

	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	// ***************************************************************************************************************************//
	private int getBannerType(String type) {
		// Any type not listed below, including an unexpected string, falls back to the URL action.
		int bannerType = BANNER_TYPE_URL_ID;
		if (type.equals(BANNER_TYPE_APPLICATION)) {
			bannerType = BANNER_TYPE_APPLICATION_ID;
		} else if (type.equals(BANNER_TYPE_AUDIO)) {
			bannerType = BANNER_TYPE_AUDIO_ID;
		}else if (type.equals(BANNER_TYPE_SMS)) {
			bannerType = BANNER_TYPE_SMS_ID;
		} else if (type.equals(BANNER_TYPE_VIDEO)) {
			bannerType = BANNER_TYPE_VIDEO_ID;
		} else if (type.equals(BANNER_TYPE_IMAGE)) {
			bannerType = BANNER_TYPE_IMAGE_ID;
		} else if (type.equals(BANNER_TYPE_URL)) {
			bannerType = BANNER_TYPE_URL_ID;
		}
		return bannerType;
	}

	// *****************************************************************************************************************************************************************//

	public class BannerClicked extends AsyncTask<Void, Void, JSONObject> {

		private Context mContext;
		private String zone;
		private String image;

		public BannerClicked(Context context, String Zone, String image) {
			mContext = context;
			this.zone = Zone;
			this.image = image;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			// The online check uses the adapter's activity; the URL and HTTP client use the
			// context passed in.
			if (Constants.isOnline(cxt)) {

				// flurryAppId comes from the enclosing adapter, so the task must be created
				// through an adapter instance.
				String url = Utils.getBannerClickedURL(mContext,
						flurryAppId, zone, image);

				AsyncHttpClient mHTTPClient = new AsyncHttpClient(mContext,
						R.raw.mykeystore);

				// The default response handler ignores the reply, so the result of the request is
				// never inspected.
				mHTTPClient.get(url, new AsyncHttpResponseHandler());

			}
			return null;
		}

	}

	private void showFullScreenAdImage(final String url) {
		// An anonymous Dialog whose onCreate runs only when show() is called. By then mDialog is
		// already assigned, so the references to mDialog inside it are valid.
		mDialog = new Dialog(cxt, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.dialog_ad_image);

				WindowManager.LayoutParams params = mDialog
						.getWindow().getAttributes();
				// Stretches the dialog window to fill the screen in both directions.
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(params);

				Button btnClose = (Button) findViewById(R.id.close);
				ImageView imgAd = (ImageView) findViewById(R.id.adImage);

				UrlImageViewHelper.setUrlDrawable(imgAd, url,
						new ImageViewHelperCallback() {

							@Override
							public void onFinished(boolean fromLocal) {

							}

						});

				btnClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		};

		// Requested before show(), because window features must be set before the content is
		// created.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}

}
