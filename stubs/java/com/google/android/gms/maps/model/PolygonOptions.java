/*
 * Offers only outline, stroke and fill; the library also has options for holes, z-index, geodesic
 * lines and visibility.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' PolygonOptions: the outline and colours of a polygon to draw.
 */
public class PolygonOptions {

    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mStrokeColor = 0xff000000;
    private float mStrokeWidth = 10;
    private int mFillColor = 0;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
