package com.torreria.nav;

/** A route or a route waypoint could not be built. */
public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
