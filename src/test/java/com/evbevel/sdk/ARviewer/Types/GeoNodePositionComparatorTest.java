/*
 * Tests GeoNodePositionComparator. Without a current location it keeps nodes in the order given.
 * Once setCurrentLocation is called, it sorts them by distance from that point, nearest first.
 */
package com.evbevel.sdk.ARviewer.Types;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeoNodePositionComparatorTest {

    /**
     * Sorts a new list, so the varargs array is left unchanged, and returns the ids in their new
     * order.
     */
    private static List<Integer> sortedIds(GeoNodePositionComparator comparator, GeoNode... nodes) {
        List<GeoNode> list = new ArrayList<GeoNode>(Arrays.asList(nodes));
        Collections.sort(list, comparator);
        List<Integer> ids = new ArrayList<Integer>();
        for (GeoNode node : list) {
            ids.add(node.getId());
        }
        return ids;
    }

    @Test
    public void nearestFirstOnceALocationIsSet() {
        GeoNode far = new GeoNode(1, 33.5950, -7.6185, 0.0, 0.0, "", "");
        GeoNode near = new GeoNode(2, 33.5710, -7.6300, 0.0, 0.0, "", "");
        GeoNode middle = new GeoNode(3, 33.5868, -7.6350, 0.0, 0.0, "", "");
        GeoNode unplaced = new GeoNode(4, null, null, 0.0, 0.0, "", "");
        GeoNodePositionComparator comparator = new GeoNodePositionComparator();

        // With no location every pair compares equal, and Collections.sort is stable, so the input
        // order is kept.
        assertEquals(Arrays.asList(1, 2, 3), sortedIds(comparator, far, near, middle));

        Location here = new Location("test");
        here.setLatitude(33.5705);
        here.setLongitude(-7.6295);
        comparator.setCurrentLocation(here);
        // From (33.5705, -7.6295), node 2 is about 70 m away, node 3 about 1.9 km and node 1 about
        // 2.9 km, which gives 2, 3, 1.
        assertEquals(Arrays.asList(2, 3, 1), sortedIds(comparator, far, near, middle));
        // A node without a position counts as distance 0.
        assertEquals(Arrays.asList(4, 2, 1), sortedIds(comparator, far, unplaced, near));
    }
}
