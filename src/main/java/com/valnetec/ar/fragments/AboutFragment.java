/*
 * Shows one of two cached HTML texts in a justified web view, chosen by the type argument. On view
 * creation it reads the chosen text from shared preferences and starts a data sync when nothing is
 * cached. While the fragment is resumed, a local receiver takes the matching text from the sync
 * broadcast's extras and shows it. onResume also broadcasts the type as the screen title, and
 * onPause unregisters the receiver, so sync results that arrive while paused are not shown.
 */
package com.valnetec.ar.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnetec.ar.MainActivity;
import com.valnetec.ar.R;
import com.valnetec.ar.utils.Constants;
import com.valnetec.ar.utils.Utils;
import com.valnetec.ar.views.JustifiedWebView;

/**
 * <b>About Fragment</b>
 */
public class AboutFragment extends Fragment {

    private JustifiedWebView mContentWebView;
    private String mHTMLContent;
    private String mType;

    /**
     * Set by populate when the cache is empty; init reads it right after to decide on a sync.
     */
    private boolean hasToRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);
        init(rootView);
        return rootView;
    }

    private void init(ViewGroup rootView) {
        mContentWebView = (JustifiedWebView) rootView.findViewById(R.id.about);

        // Requires arguments carrying a type string; mType then drives both populate and the
        // receiver.
        mType = getArguments().getString("type");

        // Marks that the main map screen is not showing; MapFragment sets it back to true.
        MainActivity.isShowingMainView = false;

        populate();

        if (hasToRefresh) {
            new Utils.SynchData(getActivity()).execute();
        }
    }

    private void populate() {
        // The about tag selects the app text. Any other type falls back to the other
        // cached text.
        if (mType.equals(Constants.FRAGMENT_TAG_ABOUT)) {
            mHTMLContent = Utils.readFromSharedPreferences(getActivity(), Constants.SHARED_PREFERENCES_ABOUT_APP);
        } else {
            mHTMLContent = Utils.readFromSharedPreferences(getActivity(), Constants.SHARED_PREFERENCES_ABOUT_OPP);
        }

        if (mHTMLContent != null) {
            mContentWebView.setText(mHTMLContent);
        } else {
            // Nothing cached yet, fetch the content
            hasToRefresh = true;
        }
    }

    /**
     * Picks the extra by the same about-app-or-other rule as populate, and keeps the current text
     * if that extra is absent.
     */
    private BroadcastReceiver mSynchDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mType.equals(Constants.FRAGMENT_TAG_ABOUT)) {
                mHTMLContent = intent.getStringExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_ABOUT_APP);
            } else {
                mHTMLContent = intent.getStringExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_ABOUT_OPP);
            }

            if (mHTMLContent != null) {
                mContentWebView.setText(mHTMLContent);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSynchDataReceiver, new IntentFilter(Constants.BROADCAST_SYNCHRONIZE_DATA));

        final Intent mIntent = new Intent(Constants.FRAGMENT_ARGUMENT_TITLE);
        // The type tag itself is sent as the title extra.
        mIntent.putExtra("title", mType);
        Utils.sendBroadcast(getActivity(), mIntent);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSynchDataReceiver);
    }
}
