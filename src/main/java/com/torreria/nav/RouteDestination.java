package com.torreria.nav;

import com.torreria.maps.IRouteWaypoint;
import com.torreria.maps.PILocation;

/** Where a route leg ends, and the waypoint that asked for it. */
public class RouteDestination {
    private final PILocation location;
    private final IRouteWaypoint waypoint;

    public RouteDestination(PILocation location, IRouteWaypoint waypoint) {
        this.location = location;
        this.waypoint = waypoint;
    }

    public PILocation getLocation() {
        return location;
    }

    public IRouteWaypoint getWaypoint() {
        return waypoint;
    }
}
