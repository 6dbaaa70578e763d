package com.torreria.nav;

import com.torreria.maps.PILocation;

import java.util.List;

/** The web service's answer to a route request: one leg per pair of consecutive waypoints. */
public class WaypointRouteModel {
    public List<Leg> legs;

    public static class Leg {
        public Destination destination;
        public List<RouteDirection> directions;
    }

    public static class Destination {
        public PILocation location;
    }
}
