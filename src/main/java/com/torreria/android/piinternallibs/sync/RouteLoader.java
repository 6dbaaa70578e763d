/*
 * Loads a navigation route for one venue on a background thread through the androidx loader
 * framework. The constructor fixes the venue and waypoints. loadInBackground asks the webservice
 * route builder for a waypoint route and turns the reply into a Route. onStartLoading,
 * deliverResult and onReset keep the last result cached in mRoute and hand it to the loader's
 * observer while the loader is started.
 */
package com.torreria.android.piinternallibs.sync;

import android.content.Context;
import android.util.Log;

import com.torreria.PIContext;
import com.torreria.maps.IRouteWaypoint;
import com.torreria.nav.Route;
import com.torreria.nav.RouteException;
import com.torreria.nav.WaypointRouteModel;
import com.torreria.net2.PICallFailedException;
import com.torreria.net2.RouteWaypointsBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import androidx.loader.content.AsyncTaskLoader;

public class RouteLoader extends AsyncTaskLoader<Route> {
    private final String mVenueUUID;
    private final PIContext mPIContext;
    private List<IRouteWaypoint> mWaypoints;
    private Route mRoute;
    private IRouteWaypoint mStartPoint;
    private IRouteWaypoint mEndPoint;

    public RouteLoader(Context context, PIContext piContext, String venueUUID,
                       IRouteWaypoint... waypoints) {
        super(context);
        mPIContext = piContext;
        mVenueUUID = venueUUID;
        // Null or empty waypoints leave start, end and list null, so loadInBackground returns null
        // without a request. With waypoints A, B, C the start is A, the end is C and the list
        // still holds all three; a single waypoint is both start and end.
        if (waypoints != null && waypoints.length > 0) {
            mStartPoint = waypoints[0];
            mEndPoint = waypoints[waypoints.length - 1];
            // Arrays.asList wraps the varargs array without copying and gives a fixed-size list.
            mWaypoints = Arrays.asList(waypoints);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.onStopLoading();
        if (mRoute != null) {
            onReleaseResources(mRoute);
            mRoute = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (mRoute != null) {
            deliverResult(mRoute);
        }
        // This loads again even when a cached route was just delivered, so observers first get the
        // old route and then a fresh one.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(Route route) {
        // A route that arrives after reset is released and never cached or delivered.
        if (isReset()) {
            if (route != null) {
                onReleaseResources(route);
            }
            return;
        }
        Route oldRoute = mRoute;
        mRoute = route;
        if (isStarted()) {
            super.deliverResult(route);
        }
        if (oldRoute != null) {
            onReleaseResources(oldRoute);
        }
    }

    @Override
    public Route loadInBackground() {
        // A missing venue or waypoint list returns null, and so does a RouteException,
        // PICallFailedException or IOException from the request or the conversion; other
        // exceptions propagate.
        if (mWaypoints != null && mVenueUUID != null) {
            try {
                RouteWaypointsBuilder routeBuilder = mPIContext.getWebservice(getContext())
                        .routeWaypoints()
                        .venue(mVenueUUID)
                        .splitLegsOnTransportType(true)
                        .start(mStartPoint)
                        .end(mEndPoint)
                        .waypoints(mWaypoints);
                WaypointRouteModel model =
                        routeBuilder.build(getContext()).execute();
                return routeBuilder.buildRoute(model);
            } catch (RouteException | PICallFailedException | IOException e) {
                Log.e(RouteLoader.class.getSimpleName(), "Route failed to load", e);
            }
        }
        return null;
    }

    @Override
    public void onCanceled(Route route) {
        super.onCanceled(route);
        onReleaseResources(route);
    }

    private void onReleaseResources(Route route) {

    }

}
