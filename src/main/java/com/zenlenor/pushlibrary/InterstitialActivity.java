/*
 * Shows the interstitial layout and fills its content container with a PubFragment built from the
 * "nextActivity" class and "flurryAppId" string read from the launching intent's extras.
 */
package com.zenlenor.pushlibrary;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenlenor.pushlibrary.fragments.PubFragment;
import com.zenlenor.pushlibrary.utils.Utils;

public class InterstitialActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interstitial);
		
		String flurryAppId = getIntent().getExtras().getString("flurryAppId");
		Class<?> nextActivity = (Class<?>) getIntent().getExtras().get("nextActivity");
		Utils.addFragment(this, new PubFragment(nextActivity, flurryAppId), R.id.content_RL, false);
	}
}
