/*
 * Shows an advanced push message as a translucent popup, filled from the AdvancedPushData carried
 * in the intent extras. Setup fills the texts and button labels, starts downloads for the picture
 * and icon, and may hide or reorder the buttons. A positive click opens a web link, a map location
 * or an SMS, chosen by the button type, then reports the action to the server on a background
 * thread. A negative click closes the popup only when its link is "Close".
 */
package com.zenlenor.pushlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlenor.pushlibrary.beans.AdvancedPushData;
import com.zenlenor.pushlibrary.utils.Services;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The activity that displays the advanced push info
 * 
 */
public class PushPopupActivity extends Activity implements View.OnClickListener {

	/**
	 * The layout holding the push buttons
	 */
	private LinearLayout linearLayout;

	/**
	 * {@link TextView} that displays the push title
	 */
	private TextView txtPushTitle;

	/**
	 * {@link TextView} that displays the push content
	 */
	private TextView txtPushContent;

	/**
	 * The positive button
	 */
	private Button btnPositivePushButton;

	/**
	 * The negative button
	 */
	private Button btnNegativePushButton;

	/**
	 * The push icon
	 */
	private ImageView imgPushIcon;

	/**
	 * The push image
	 */
	private ImageView imgPushImage;

	/**
	 * The advanced push data
	 */
	private AdvancedPushData mAdvancedPushData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate but before setContentView, so the inflated layout gets the
		// translucent, title-less theme.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.advanced_push_popup);
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		init();
	}

	/**
	 * Init method
	 */
	private void init() {
		// If no push data is found under this key, the layout shows unfilled and no listeners are
		// attached.
		mAdvancedPushData = (AdvancedPushData) getIntent().getExtras().getSerializable("AdvancedPushData");

		if (mAdvancedPushData != null) {
			txtPushTitle = (TextView) findViewById(R.id.txtPushTitle);
			txtPushContent = (TextView) findViewById(R.id.txtPushContent);

			imgPushImage = (ImageView) findViewById(R.id.imgPushImage);
			imgPushIcon = (ImageView) findViewById(R.id.imgPushIcon);

			btnPositivePushButton = (Button) findViewById(R.id.btnPositivePushButton);
			btnNegativePushButton = (Button) findViewById(R.id.btnNegativePushButton);
			linearLayout = (LinearLayout) findViewById(R.id.advancedPushButtons);

			txtPushTitle.setText(mAdvancedPushData.getTitle());
			txtPushContent.setText(mAdvancedPushData.getContent());
			txtPushContent.setMovementMethod(new ScrollingMovementMethod());
			btnPositivePushButton.setText(mAdvancedPushData.getPositiveButton().getLibelle());
			btnNegativePushButton.setText(mAdvancedPushData.getNegativeButton().getLibelle());

			// Each ImageView carries a marker in tag0 ("1" for the image, "2" for the icon) and
			// its source in tag1, both set before it goes to the download task.
			imgPushImage.setTag(R.id.tag0, "1");
			imgPushImage.setTag(R.id.tag1, mAdvancedPushData.getImage());
			new Services.DownloadImagesTask().execute(imgPushImage);

			imgPushIcon.setTag(R.id.tag0, "2");
			imgPushIcon.setTag(R.id.tag1, mAdvancedPushData.getIcon());
			new Services.DownloadImagesTask().execute(imgPushIcon);

			btnPositivePushButton.setOnClickListener(this);
			btnNegativePushButton.setOnClickListener(this);

			// A positive link of the literal string "NULL" hides the positive button. The negative
			// button then spans the row and takes the positive background, black text and 15 px
			// padding. All margins here are raw pixels.
			if (mAdvancedPushData.getPositiveButton().getLien().equals("NULL")) {
				btnPositivePushButton.setVisibility(View.GONE);

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.CENTER;
				p.topMargin = 10;
				linearLayout.setLayoutParams(p);

				LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				p1.gravity = Gravity.CENTER;
				p1.leftMargin = 20;
				p1.rightMargin = 20;
				btnNegativePushButton.setLayoutParams(p1);
				btnNegativePushButton.setBackgroundResource(R.drawable.push_positive_button_background);
				btnNegativePushButton.setTextColor(Color.BLACK);
				btnNegativePushButton.setPadding(15, 15, 15, 15);
			}
			
			// Unless the positive button's position is 2, the row's two children are removed and
			// added back in reverse order. This also happens when the positive button is hidden. A
			// non-numeric position throws NumberFormatException.
			if (Integer.parseInt(mAdvancedPushData.getPositiveButton().getPosition()) != 2) {
				View viewAtIndex0 = linearLayout.getChildAt(0);
				View viewAtIndex1 = linearLayout.getChildAt(1);
				
				linearLayout.removeAllViews();

				linearLayout.addView(viewAtIndex1);
				linearLayout.addView(viewAtIndex0);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == btnPositivePushButton.getId()) {
			if (mAdvancedPushData.getPositiveButton().getType().equals("1")) {
				try {
					// The URL object only checks the link's form. On a malformed link a toast
					// appears and the popup stays open.
					new URL(mAdvancedPushData.getPositiveButton().getLien());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdvancedPushData.getPositiveButton().getLien()));
					startActivity(i);
					finish();
				} catch (MalformedURLException e) {
					Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
				}
			} else if (mAdvancedPushData.getPositiveButton().getType().equals("2")) {
				// Type "2" prefixes the link with "geo:", so "48.85,2.35" becomes geo:48.85,2.35.
				Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mAdvancedPushData.getPositiveButton().getLien()));
				startActivity(map);
				finish();
			} else if (mAdvancedPushData.getPositiveButton().getType().equals("3")) {
				// Type "3" uses the link as the SMS recipient.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
						mAdvancedPushData.getPositiveButton().getLien(), null));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}

			// Register the push action on the server
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs for every positive click, whatever the type and even after a
					// malformed-URL toast.
					Services.registerPushAction(mAdvancedPushData.getIdEnvoi(), mAdvancedPushData.getAppID(),
							mAdvancedPushData.getDeviceToken(), mAdvancedPushData.getLatitude(),
							mAdvancedPushData.getLongitude());
				}
			}).start();
		} else if (view.getId() == btnNegativePushButton.getId() && mAdvancedPushData.getNegativeButton().getLien().equals("Close")) {
			// Any other negative link leaves the click ignored.
			finish();
		}
	}
}
