/*
 * Orders geo nodes by straight-line distance from a current location given through
 * setCurrentLocation, nearest first. A null node makes the pair compare equal. A node without a
 * location, or no current location at all, counts as distance 0.
 */
package com.evbevel.sdk.ARviewer.Types;

import android.location.Location;

import java.util.Comparator;

public class GeoNodePositionComparator implements Comparator<GeoNode>
{
	private Location mCurrentLocation;
	
	public void setCurrentLocation(Location currentLocation)
	{
		mCurrentLocation = currentLocation;
	}

	@Override
	public int compare(GeoNode object1, GeoNode object2)
	{
		int result = 0;
		if(object1 != null && object2 != null)
		{
			float object1Distance = calculateDistance(mCurrentLocation, object1.getLocation());
			float object2Distance = calculateDistance(mCurrentLocation, object2.getLocation());
			// Example: nodes 120 m and 40 m away give 1, so the nearer node sorts first.
			if(object1Distance > object2Distance)
			{
				result = 1;
			}
			else if(object1Distance < object2Distance)
			{
				result = -1;
			}
		}
		return result;
	}

	private static float calculateDistance(Location pointSource, Location pointDest)
	{
		if(pointSource != null && pointDest != null)
		{
			return pointSource.distanceTo(pointDest);
		}
		return 0;
	}

}
