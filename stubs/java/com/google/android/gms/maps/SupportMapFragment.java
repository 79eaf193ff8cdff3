package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' SupportMapFragment: holds a GoogleMap stand-in, available from
 * getMap once the fragment has been created, and shows a plain area where the map would be.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made even when Play services are unavailable; the library's getMap then stays null.
        mMap = new GoogleMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xdd, 0xe8, 0xd0));
        return view;
    }

    /**
     * Null until the fragment has been created.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
