/*
 * Tests the Utils and Utilities helpers directly on the Robolectric application, without launching
 * any activity. It checks point-in-zone results for LatLng values, the saved-code list that
 * addToSavedCodes appends to and getUnlockedCodes and isWiFiCodeUsed read, and the GeoNode cache
 * that saveGeoNodesToSharedPreferences writes and readGeoNodesFromSharedPreferences reads back.
 */
package com.valnetec.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evbevel.sdk.ARviewer.Types.ECUser;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.evbevel.sdk.ARviewer.Utils.Utilities;
import com.google.android.gms.maps.model.LatLng;
import com.valnetec.ar.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the WiFi code loop rests on: the zones, the stored codes and the offline node cache. */
@RunWith(RobolectricTestRunner.class)
public class WifiCodeRulesTest {

    /**
     * This context gives the stored-codes and cache tests the application's preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void zonesHoldTheirPointsAndNotTheirSurroundings() {
        // These four points are all expected inside a zone.
        assertTrue(Utils.isUserInsideWifiZone(new LatLng(33.5868, -7.6350)));
        assertTrue(Utils.isUserInsideWifiZone(new LatLng(33.5705, -7.6295)));
        assertTrue(Utils.isUserInsideWifiZone(new LatLng(33.5915, -7.6195)));
        assertTrue(Utils.isUserInsideWifiZone(new LatLng(33.5950, -7.6185)));
        // In the notch of the concave Maarif zone, and just north of Derb Ghalef.
        assertFalse(Utils.isUserInsideWifiZone(new LatLng(33.5860, -7.6320)));
        assertFalse(Utils.isUserInsideWifiZone(new LatLng(33.5740, -7.6300)));
    }

    @Test
    public void storedCodesKeepEachCodeOnceInOrder() {
        assertNull(Utils.getUnlockedCodes(context));
        Utilities.addToSavedCodes(context, "A-1");
        Utilities.addToSavedCodes(context, "B-2");
        // Adding A-1 a second time does not duplicate it.
        Utilities.addToSavedCodes(context, "A-1");

        assertArrayEquals(new String[] { "A-1", "B-2" }, Utils.getUnlockedCodes(context));
        // Returns 1 for the stored code B-2 and -1 for a code never added.
        assertEquals(1, Utilities.isWiFiCodeUsed(context, "B-2"));
        assertEquals(-1, Utilities.isWiFiCodeUsed(context, "C-3"));
    }

    @Test
    public void nodeCacheIsReadBackByParseNodesArray() {
        // The list starts with a null entry, yet only one node reads back, so the null is dropped
        // along the way.
        ArrayList<GeoNode> nodes = new ArrayList<GeoNode>(Arrays.asList(null, new ECUser(7, "Souk", "Point du souk", "",
                "http://media.example/wifi.png", "", 33.571, -7.63, 0.0, 0.0, null, null, 0.0)));
        Utils.saveGeoNodesToSharedPreferences(context, nodes);

        ArrayList<GeoNode> read = Utils.readGeoNodesFromSharedPreferences(context);
        assertEquals(1, read.size());
        ECUser node = (ECUser) read.get(0);
        // Id, name, description, thumbnail URL and coordinates all survive the round trip.
        assertEquals(Integer.valueOf(7), node.getId());
        assertEquals("Souk", node.getmName());
        assertEquals("Point du souk", node.getmDescription());
        assertEquals("http://media.example/wifi.png", node.getmVideo_thumb_url());
        assertEquals(33.571, node.getLatitude(), 1e-9);
        assertEquals(-7.63, node.getLongitude(), 1e-9);
    }
}
