package com.torreria.nav;

import com.google.gson.annotations.SerializedName;
import com.torreria.maps.PILocation;

/** One step of a route leg: where it is and how the route goes on from there. */
public class RouteDirection {

    public enum TransportType {
        WALK,
        ESCALATOR,
        ELEVATOR,
        STAIRS,
        SECURITYCHECKPOINT,
        SECURITYZONEEXIT,
        TRAIN,
        TRAM,
        SHUTTLEBUS,
        BOAT,
        PERSONALCAR
    }

    private PILocation location;
    @SerializedName("transport_type")
    private TransportType transportType;

    public PILocation getLocation() {
        return location;
    }

    public TransportType getTransportType() {
        return transportType;
    }
}
