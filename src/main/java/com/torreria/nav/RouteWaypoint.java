/*
 * Static factories build each waypoint type through one private constructor, which throws
 * RouteException when the value is missing.
 */
package com.torreria.nav;

import android.text.TextUtils;

/** Builds the route waypoints the web service understands. */
public class RouteWaypoint extends BaseRouteWaypoint {

    /**
     * TextUtils.isEmpty is true for both null and "", so neither can reach a waypoint's value.
     */
    private RouteWaypoint(WaypointType type, String value) throws RouteException {
        if (TextUtils.isEmpty(value)) {
            throw new RouteException("A " + type + " waypoint needs a value");
        }
        this.type = type;
        this.value = value;
    }

    public static RouteWaypoint buildWithProductId(String productId) throws RouteException {
        return new RouteWaypoint(WaypointType.Product, productId);
    }

    public static RouteWaypoint buildWithTerm(String term) throws RouteException {
        return new RouteWaypoint(WaypointType.Term, term);
    }

    public static RouteWaypoint buildWithPlaceUuid(String placeUuid) throws RouteException {
        return new RouteWaypoint(WaypointType.Place, placeUuid);
    }

    public static RouteWaypoint buildWithLocation(String zone, float x, float y) throws RouteException {
        // The zone id serves as the value, so an empty zone throws, and also as the zone; x and y
        // are in that zone's map units.
        RouteWaypoint waypoint = new RouteWaypoint(WaypointType.Location, zone);
        waypoint.zone = zone;
        waypoint.x = x;
        waypoint.y = y;
        return waypoint;
    }
}
