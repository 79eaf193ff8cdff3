/*
 * Hosts a Google map in a child SupportMapFragment and draws four fixed district polygons on it.
 * onActivityCreated adds the child map fragment once and tries to set the map up. Because the map
 * may not be ready then, onResume retries until a map object is obtained. Setup enables the
 * my-location layer, centres the camera on a fixed point and then on the device location if known,
 * and redraws the polygons. onResume also broadcasts the home tag as the screen title.
 */
package com.valnetec.ar.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.valnetec.ar.MainActivity;
import com.valnetec.ar.R;
import com.valnetec.ar.utils.Constants;
import com.valnetec.ar.utils.Utils;

/**
 * <b>Map Fragment</b>
 */
public class MapFragment extends Fragment {

    private SupportMapFragment mMapFragment;
    /**
     * Null until getMap returns a ready map; every drawing helper assumes it is set.
     */
    private GoogleMap mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_map, container, false);
        init(rootView);
        return rootView;
    }

    private void init(final ViewGroup rootView) {
        MainActivity.isShowingMainView = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentManager fm = getChildFragmentManager();

        // The null check keeps a recreated view from adding a second child map fragment while this
        // instance lives.
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_container, mMapFragment).commit();
            initMapView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView == null) {
            initMapView();
        }

        final Intent mIntent = new Intent(Constants.FRAGMENT_ARGUMENT_TITLE);
        mIntent.putExtra("title", Constants.FRAGMENT_TAG_HOME);
        Utils.sendBroadcast(getActivity(), mIntent);
    }

    private void initMapView() {
        // getMap can return null before the map is ready; in that case nothing is set up and
        // onResume tries again.
        mMapView = mMapFragment.getMap();

        if (mMapView != null) {
            mMapView.setMyLocationEnabled(true);

            // Middle Casablanca
            zoomIn(new LatLng(33.581889, -7.6359307));

            // May be null, which leaves the camera on the fixed point.
            Location mLocation = mMapView.getMyLocation();

            if (mLocation != null) {
                zoomIn(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
            }

            populateMapView();
        }
    }

    private void zoomIn(LatLng mLatLng) {
        // Jumps to zoom 13 at once, then animates in to 15 over 2000 ms with no completion
        // callback.
        mMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 13));
        mMapView.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
    }

    private void populateMapView() {
        mMapView.clear();

        addHeatMap();
    }

    private void addHeatMap() {
        // Removes any earlier shapes, so repeated setups do not stack polygons.
        mMapView.clear();

        // All four polygons share the first heat map colour as stroke and an ARGB fill whose alpha
        // of 0x77 is about 47% opaque.
        mMapView.addPolygon(new PolygonOptions()
                .addAll(Constants.POLYGON_MAARIF)
                .strokeColor(Constants.HEATMAP_COLORS[0])
                .strokeWidth(2)
                .fillColor(Color.parseColor("#77AD2184")));

        mMapView.addPolygon(new PolygonOptions()
                .addAll(Constants.POLYGON_DERB_GHALEF)
                .strokeColor(Constants.HEATMAP_COLORS[0])
                .strokeWidth(2)
                .fillColor(Color.parseColor("#77AD2184")));

        mMapView.addPolygon(new PolygonOptions()
                .addAll(Constants.POLYGON_PLACE_MED5)
                .strokeColor(Constants.HEATMAP_COLORS[0])
                .strokeWidth(2)
                .fillColor(Color.parseColor("#77AD2184")));

        mMapView.addPolygon(new PolygonOptions()
                .addAll(Constants.POLYGON_PLACE_NATIONS_UNIS)
                .strokeColor(Constants.HEATMAP_COLORS[0])
                .strokeWidth(2)
                .fillColor(Color.parseColor("#77AD2184")));
    }
}
