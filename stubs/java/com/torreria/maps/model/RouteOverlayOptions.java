// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps.model;

import com.torreria.nav.Route;
import com.torreria.nav.RouteDirection;

import java.util.HashMap;
import java.util.Map;

/** A route to draw, its style, and the styles of its legs by transport type. */
public class RouteOverlayOptions {
    public final Route route;
    public MapRouteStyle mapRouteStyle;
    public final Map<RouteDirection.TransportType, MapRouteStyle> legStyles = new HashMap<>();

    public RouteOverlayOptions(Route route) {
        this.route = route;
    }

    public void setMapRouteStyle(MapRouteStyle mapRouteStyle) {
        this.mapRouteStyle = mapRouteStyle;
    }

    public void setRouteLegStyleTransportType(MapRouteStyle style, RouteDirection.TransportType transportType) {
        legStyles.put(transportType, style);
    }
}
