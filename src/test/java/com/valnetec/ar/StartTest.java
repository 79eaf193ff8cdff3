/*
 * Smoke tests that the two entry activities come up. LoginActivity shows both the facebook and
 * skip choices and starts LocationService. MainActivity opens on the home MapFragment, whose inner
 * Google map holds four polygons and is centred on a fixed latitude. setUp calls Host.install
 * before each test so both activities build against the same prepared application.
 */
package com.valnetec.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.valnetec.ar.fragments.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.install();
    }

    @Test
    public void loginScreenOpensAndStartsTheLocationService() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skip_authentication).getVisibility());
        // Takes the first service start that the login screen recorded.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void mainScreenOpensOnTheMapOfTheFourZones() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets posted fragment transactions and map setup finish before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();

        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_home");
        assertNotNull(map);
        // The GoogleMap sits in a SupportMapFragment inside MapFragment's child fragment manager,
        // at R.id.map_container.
        GoogleMap googleMap = ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
        assertEquals(4, googleMap.getPolygons().size());
        // The camera target latitude must match to within 1e-6.
        assertEquals(33.581889, googleMap.getCameraTarget().latitude, 1e-6);
    }
}
