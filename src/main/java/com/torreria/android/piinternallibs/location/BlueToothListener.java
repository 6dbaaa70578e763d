package com.torreria.android.piinternallibs.location;

import com.torreria.location.ZoneChangeListener;
import com.torreria.location.poi.BeaconPointOfInterest;
import com.torreria.maps.PILocation;

import java.util.List;

/**
 * @see com.torreria.location.ZoneChangeListener
 */
public interface BlueToothListener extends ZoneChangeListener {

    /**
     * Callback method from the Bluetooth provider notifying that the Bluetooth service
     * has a location ready for retrieval.
     *
     * @param currentLocation The location provided by the Bluetooth provider
     */
    void onBlueToothProviderLocationUpdate(PILocation currentLocation);

    /**
     * OnBlueToothProviderReady is a callback that is fired when the BlueTooth provider has retrieved
     * the beacons of the current venue
     *
     * @param beacons A list of BeaconPointOfInterest objects populated by a call to the data service
     *                for the current venue
     */
    void onBlueToothProviderReady(List<BeaconPointOfInterest> beacons);
}
