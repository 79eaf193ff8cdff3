/*
 * Shows a translucent popup with a server-supplied message and two buttons, and keeps it in front
 * until the user dismisses it. init reads the message, type and URL extras and wires the buttons
 * to onClick. Confirm opens the URL in whatever app handles ACTION_VIEW, then closes. Each pause
 * re-creates the popup with the same extras while hasToRestart is true. Cancel, confirm and back
 * all clear that flag before finishing, and unless the type is "block" they send a local
 * "ACTION_TEST" broadcast.
 */
package com.zenlenor.pushlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpgradeAppPopupActivity extends Activity implements View.OnClickListener {

	private String mMessage;
	private String mAppURL;
	private String mType;

	private TextView mContentTextView;
	private Button mConfirmButton;
	private Button mCancelButton;

	/**
	 * Starts true so any pause relaunches the popup; only the close paths set it to false.
	 */
	private Boolean hasToRestart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate but before setContentView so the translucent, untitled theme
		// applies to the inflated layout.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.upgrade_app_popup);
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_background)));

		init();
	}

	private void init() {
		Intent mIntent = getIntent();

		this.mMessage = mIntent.getStringExtra("broadcast_add_device_arg_message");
		this.mType = mIntent.getStringExtra("broadcast_add_device_arg_type");
		this.mAppURL = mIntent.getStringExtra("broadcast_add_device_arg_url");

		mContentTextView = (TextView) findViewById(R.id.txtContent);
		mConfirmButton = (Button) findViewById(R.id.confirm);
		mCancelButton = (Button) findViewById(R.id.cancel);

		mContentTextView.setText(mMessage);
		// Lets a long message scroll inside the text view instead of being cut off.
		mContentTextView.setMovementMethod(new ScrollingMovementMethod());
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Both buttons share this listener, so the clicked view's id picks the action.
		if (v.getId() == mCancelButton.getId()) {
			handleClosing();
		} else if (v.getId() == mConfirmButton.getId()) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setData(Uri.parse(mAppURL));
			startActivity(viewIntent);
			// Closing after starting the viewer clears hasToRestart, so the pause caused by the
			// viewer coming forward does not bring the popup back.
			handleClosing();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Relaunch the popup until the user explicitly closes it
		if (hasToRestart) {
			// The copy gets the same three extras, so it shows the same message, type and URL.
			Intent myIntent = new Intent(this, UpgradeAppPopupActivity.class);

			myIntent.putExtra("broadcast_add_device_arg_message", mMessage);
			myIntent.putExtra("broadcast_add_device_arg_type", mType);
			myIntent.putExtra("broadcast_add_device_arg_url", mAppURL);

			startActivity(myIntent);
			// The copy takes this one's place.
			finish();
		}

	}

	// *****************************************************************************************************//

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared so the onPause that follows the back press does not relaunch the popup.
		hasToRestart = false;
		handleClosing();
	}

	// *****************************************************************************************************************************************//

	private void handleClosing() {

		// Must be cleared before finish(), because finishing triggers onPause, which would
		// otherwise start a new copy.
		hasToRestart = false;

		// Close the activity.
		finish();

		// A "block" popup closes without notifying local listeners; every other type sends
		// "ACTION_TEST".
		if (!mType.equals("block")) {
			Intent mIntent = new Intent("ACTION_TEST");
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}

	}

}
