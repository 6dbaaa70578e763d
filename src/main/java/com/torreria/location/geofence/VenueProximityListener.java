package com.torreria.location.geofence;

/** Hears when the device comes near a venue, enters it, or leaves it. */
public interface VenueProximityListener {
    void onVenueProximityStateChanged(VenueProximityInfo info);
}
