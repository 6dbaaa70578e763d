package com.torreria.nav;

/**
 * What a route goes through: a product, a search term, a place, a point of a zone, or the venue's
 * default start (entrance) or end (checkout).
 */
public class BaseRouteWaypoint {

    public enum WaypointType {
        Product,
        Term,
        Place,
        Location,
        DefaultStart,
        DefaultEnd
    }

    protected WaypointType type;
    protected String value;
    protected String zone;
    protected float x;
    protected float y;

    public WaypointType getType() {
        return type;
    }

    /** The product id, term or place uuid this waypoint names. */
    public String getValue() {
        return value;
    }

    public String getZone() {
        return zone;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
