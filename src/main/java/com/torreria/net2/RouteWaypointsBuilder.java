package com.torreria.net2;

import android.content.Context;
import android.net.Uri;

import com.torreria.maps.IRouteWaypoint;
import com.torreria.nav.BaseRouteWaypoint;
import com.torreria.nav.Route;
import com.torreria.nav.RouteDestination;
import com.torreria.nav.RouteException;
import com.torreria.nav.RouteLeg;
import com.torreria.nav.WaypointRouteModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A route through a venue from a start, through waypoints, to an end. The web service answers
 * with one leg per pair of consecutive waypoints in the order start, waypoints.., end.
 */
public class RouteWaypointsBuilder {
    private final PIWebservice webservice;
    private String venue;
    private boolean splitLegsOnTransportType;
    private IRouteWaypoint start;
    private IRouteWaypoint end;
    private List<IRouteWaypoint> waypoints = new ArrayList<>();

    RouteWaypointsBuilder(PIWebservice webservice) {
        this.webservice = webservice;
    }

    public RouteWaypointsBuilder venue(String venue) {
        this.venue = venue;
        return this;
    }

    public RouteWaypointsBuilder splitLegsOnTransportType(boolean splitLegsOnTransportType) {
        this.splitLegsOnTransportType = splitLegsOnTransportType;
        return this;
    }

    public RouteWaypointsBuilder start(IRouteWaypoint start) {
        this.start = start;
        return this;
    }

    public RouteWaypointsBuilder end(IRouteWaypoint end) {
        this.end = end;
        return this;
    }

    public RouteWaypointsBuilder waypoints(List<IRouteWaypoint> waypoints) {
        this.waypoints = waypoints;
        return this;
    }

    /** The route request; throws RouteException when a waypoint cannot be sent. */
    public PICall<WaypointRouteModel> build(Context context) throws RouteException {
        List<Object> middle = new ArrayList<>();
        for (IRouteWaypoint waypoint : waypoints) {
            middle.add(toJson(waypoint.getWaypoint()));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("start", toJson(start.getWaypoint()));
        body.put("end", toJson(end.getWaypoint()));
        body.put("waypoints", middle);
        body.put("split_legs_on_transport_type", splitLegsOnTransportType);
        String path = Uri.parse("venues").buildUpon().appendPath(venue).appendPath("route").build().toString();
        return new PICall<>(() -> webservice.request("POST", path, body, WaypointRouteModel.class));
    }

    /**
     * The route of an answer to {@link #build}: leg i ends at waypoints[i], the last leg at the end.
     * Throws RouteException when the answer does not have one leg per waypoint and one for the end.
     */
    public Route buildRoute(WaypointRouteModel model) throws RouteException {
        if (model.legs == null || model.legs.size() != waypoints.size() + 1) {
            throw new RouteException("Expected " + (waypoints.size() + 1) + " legs, got "
                    + (model.legs == null ? 0 : model.legs.size()));
        }
        List<RouteLeg> legs = new ArrayList<>();
        for (int i = 0; i < model.legs.size(); i++) {
            WaypointRouteModel.Leg leg = model.legs.get(i);
            IRouteWaypoint waypoint = i < waypoints.size() ? waypoints.get(i) : end;
            legs.add(new RouteLeg(new RouteDestination(leg.destination.location, waypoint), leg.directions));
        }
        return new Route(legs, start, end);
    }

    /** The web service's form of a waypoint. */
    private static Map<String, Object> toJson(BaseRouteWaypoint waypoint) throws RouteException {
        Map<String, Object> json = new LinkedHashMap<>();
        switch (waypoint.getType()) {
            case Product:
                json.put("type", "product");
                json.put("product_id", waypoint.getValue());
                break;
            case Term:
                json.put("type", "term");
                json.put("term", waypoint.getValue());
                break;
            case Place:
                json.put("type", "place");
                json.put("place_uuid", waypoint.getValue());
                break;
            case Location:
                json.put("type", "location");
                json.put("zone", waypoint.getZone());
                json.put("x", waypoint.getX());
                json.put("y", waypoint.getY());
                break;
            default:
                throw new RouteException("The web service has no " + waypoint.getType() + " waypoint");
        }
        return json;
    }
}
