package com.torreria.location.geofence;

import com.torreria.feeds.VenueEntity;

/** How near a venue the device is. */
public class VenueProximityInfo {

    public enum State {
        /** Outside the venue's geofence, or left its exit ring after being near. */
        OUT_OF_VENUE,
        /** Inside the venue's geofence, or not yet past its exit ring after that. */
        NEAR_VENUE,
        /** At the venue itself. */
        IN_VENUE_CONFIRMED
    }

    private final VenueEntity venueEntity;
    private final State state;

    public VenueProximityInfo(VenueEntity venueEntity, State state) {
        this.venueEntity = venueEntity;
        this.state = state;
    }

    public VenueEntity getVenueEntity() {
        return venueEntity;
    }

    public State getState() {
        return state;
    }
}
