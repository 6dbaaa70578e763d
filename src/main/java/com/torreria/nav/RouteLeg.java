/*
 * Pairs the destination a leg ends at with the directions leading there; the list passed in is
 * kept as it is, so later changes to it show through getDirections.
 */
package com.torreria.nav;

import java.util.List;

/** The part of a route that ends at one waypoint. */
public class RouteLeg {
    private final RouteDestination destination;
    private final List<RouteDirection> directions;

    public RouteLeg(RouteDestination destination, List<RouteDirection> directions) {
        this.destination = destination;
        this.directions = directions;
    }

    public RouteDestination getDestination() {
        return destination;
    }

    public List<RouteDirection> getDirections() {
        return directions;
    }
}
