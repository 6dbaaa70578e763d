package com.torreria.nav;

import com.torreria.maps.IRouteWaypoint;

import java.util.List;

/** A route through a venue: its legs in order, from its start waypoint to its end waypoint. */
public class Route {
    private final List<RouteLeg> legs;
    private final IRouteWaypoint startWaypoint;
    private final IRouteWaypoint endWaypoint;

    public Route(List<RouteLeg> legs, IRouteWaypoint startWaypoint, IRouteWaypoint endWaypoint) {
        this.legs = legs;
        this.startWaypoint = startWaypoint;
        this.endWaypoint = endWaypoint;
    }

    public List<RouteLeg> getLegs() {
        return legs;
    }

    public IRouteWaypoint getStartWaypoint() {
        return startWaypoint;
    }

    public IRouteWaypoint getEndWaypoint() {
        return endWaypoint;
    }
}
