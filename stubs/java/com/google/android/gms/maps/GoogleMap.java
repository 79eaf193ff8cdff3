package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap. Nothing is rendered: the map keeps its camera, its
 * polygons and the my-location flag, which getCameraTarget, getCameraZoom, getPolygons and
 * isMyLocationEnabled give back. There is no location fix, so getMyLocation is null.
 */
public class GoogleMap {

    /**
     * Told when an animated camera move ends.
     */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 2;
    private boolean mMyLocationEnabled;
    private final List<PolygonOptions> mPolygons = new ArrayList<PolygonOptions>();

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public Location getMyLocation() {
        return null;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            mCameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            mCameraZoom = update.zoom;
        }
    }

    /**
     * The move is applied at once; the callback, if any, is told it has finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Ignores durationMs and calls onFinish before returning; the library animates over time
        // and calls back later on the main thread.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }

    /**
     * Returns nothing; the library gives back a Polygon.
     */
    public void addPolygon(PolygonOptions options) {
        mPolygons.add(options);
    }

    public List<PolygonOptions> getPolygons() {
        return mPolygons;
    }

    /**
     * Removes everything drawn on the map.
     */
    public void clear() {
        mPolygons.clear();
    }
}
