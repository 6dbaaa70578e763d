/*
 * Declares how a map receives a new Android location fix or bearing value.
 */
package com.torreria.android.piinternallibs.map;

import android.location.Location;

public interface IMapController {
	
	public void updateLocation(Location location);

    public void updateBearing(float bearing);
}
