// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.torreria.PIContext;
import com.torreria.analytics.MapAnalyticData;
import com.torreria.analytics.MapMarkerAnalyticData;
import com.torreria.maps.model.CameraPosition;
import com.torreria.maps.model.MarkerOptions;
import com.torreria.maps.model.PolylineOptions;
import com.torreria.maps.model.RouteOverlayOptions;
import com.torreria.nav.RouteDirection;
import com.torreria.nav.RouteLeg;
import com.torreria.net2.PICall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A map view that keeps what a renderer shows: the venue loaded through the web service, the
 * camera (zone, point, zoom, tilt), markers, polylines, the route, one blue dot per location
 * provider and the zone selector; it answers from that state and draws only its background.
 * Camera moves take effect at once (no animation), then their callback is called.
 */
public class MapView extends View {

    /** A location provider's dot: where the user is, how far off (meters), which way they face. */
    public static class BlueDot {
        public PILocation location;
        public float range;
        public float heading;
    }

    private Venue mVenue;
    private CameraPosition mCamera;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private RouteOverlay mRoute;
    private final Map<String, BlueDot> mBlueDots = new HashMap<>();
    private boolean mZoneSelectorVisible;
    private final UiSettings mUiSettings = new UiSettings();
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnZoneSelectorZoneChangeListener mOnZoneSelectorZoneChangeListener;
    private OnZoneLoadCallback mOnZoneLoadCallback;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the venue from the web service. Then, on the main thread: the venue callback's
     * onVenueLoaded, the initializer's camera and UI settings, the camera is set, onCameraSet,
     * and the places to the places callback if one is given. A failed load calls onVenueLoadError.
     */
    public void loadVenue(Context context, PIContext piContext, LifecycleOwner lifecycleOwner, String venueId,
                          VenueLoadCallbackAdapter venueLoadCallback, PlacesCallback placesCallback,
                          boolean animate, MapInitializerCallback initializer, MapAnalyticData analyticData) {
        piContext.getWebservice(context).getVenue(venueId).executeAsync(new PICall.Callback<Venue>() {
            @Override
            public void onResponse(Venue venue) {
                mVenue = venue;
                venueLoadCallback.onVenueLoaded(venue);
                CameraPosition position = initializer.initWithCameraPosition(venue);
                initializer.initWithUiSettings(mUiSettings);
                setCamera(position, null);
                initializer.onCameraSet(venue);
                if (placesCallback != null) {
                    placesCallback.onPlacesLoaded(venue.getPlaces());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                venueLoadCallback.onVenueLoadError("Venue " + venueId + " could not be loaded: "
                        + t.getMessage(), (Exception) t);
            }
        });
    }

    public Venue getCurrentVenue() {
        return mVenue;
    }

    // ---- camera ----

    public boolean hasCamera() {
        return mCamera != null;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Zone getCurrentZone() {
        return mCamera == null ? null : mCamera.zone;
    }

    public void moveCamera(CameraPosition position, CameraCallback callback) {
        setCamera(position, callback);
    }

    public void animateCamera(CameraPosition position, CameraCallback callback) {
        setCamera(position, callback);
    }

    public void animateCamera(CameraPosition position, MapAnalyticData analyticData, CameraCallback callback) {
        setCamera(position, callback);
    }

    public void animateCamera(CameraPosition position, MapAnalyticData analyticData,
                              CameraAnimation animation, int durationMillis) {
        setCamera(position, null);
    }

    /** Moves the camera with the zone selector shown. */
    public void animateCameraWithZoneSelector(CameraPosition position, CameraCallback callback) {
        mZoneSelectorVisible = true;
        setCamera(position, callback);
    }

    public void animateCameraWithZoneSelector(CameraPosition position, MapAnalyticData analyticData,
                                              CameraCallback callback) {
        animateCameraWithZoneSelector(position, callback);
    }

    /**
     * A camera on another zone loads that zone (preZoneLoad, postZoneLoad) and, if a zone was
     * shown before, reports the zone change.
     */
    private void setCamera(CameraPosition position, CameraCallback callback) {
        Zone previous = getCurrentZone();
        mCamera = position;
        if (previous == null || !Objects.equals(previous.getUUID(), position.zone.getUUID())) {
            if (mOnZoneLoadCallback != null) {
                int number = mVenue.getZones().indexOf(position.zone) + 1;
                mOnZoneLoadCallback.preZoneLoad(position.zone.getUUID(), number, mVenue.getZones().size());
                mOnZoneLoadCallback.postZoneLoad(position.zone.getUUID(), number, mVenue.getZones().size());
            }
            if (previous != null && mOnZoneSelectorZoneChangeListener != null) {
                mOnZoneSelectorZoneChangeListener.onZoneChange(this, position.zone);
            }
        }
        invalidate();
        if (callback != null) {
            callback.onCameraSet(mVenue);
        }
    }

    /** The camera's view: zoom 1 fits the whole zone into the view, centered on pointInZone. */
    public Projection getProjection() {
        PointF size = mCamera.zone.getImageSizeInMapUnits();
        float pixelsPerMapUnit = Math.min(getWidth() / size.x, getHeight() / size.y) * mCamera.getZoomPercent();
        return new Projection(new PointF(getWidth() / 2f, getHeight() / 2f), mCamera.pointInZone, pixelsPerMapUnit);
    }

    /** The part of the current zone the view shows, in map units; null without a camera. */
    public RectF getCameraBounds() {
        if (mCamera == null) {
            return null;
        }
        Projection projection = getProjection();
        PointF topLeft = projection.viewToPointInZone(0, 0);
        PointF bottomRight = projection.viewToPointInZone(getWidth(), getHeight());
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    // ---- zone selector ----

    public void showZoneSelector(Zone zone, boolean animate) {
        mZoneSelectorVisible = true;
        invalidate();
    }

    public void hideZoneSelector(boolean animate) {
        mZoneSelectorVisible = false;
        invalidate();
    }

    public boolean getZoneSelectorVisible() {
        return mZoneSelectorVisible;
    }

    // ---- markers, polylines, route ----

    public Marker addMarker(MarkerOptions options, MapMarkerAnalyticData analyticData,
                            PIMap.AddMarkerAnimation animation) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        invalidate();
        return marker;
    }

    public List<Marker> addMarkers(List<MarkerOptions> options, MapMarkerAnalyticData analyticData,
                                   PIMap.AddMarkerAnimation animation) {
        List<Marker> markers = new ArrayList<>();
        for (MarkerOptions option : options) {
            markers.add(addMarker(option, analyticData, animation));
        }
        return markers;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        invalidate();
    }

    public Polyline addPolyline(PolylineOptions options, float width) {
        Polyline polyline = new Polyline(this, options, width);
        mPolylines.add(polyline);
        invalidate();
        return polyline;
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    void removePolyline(Polyline polyline) {
        mPolylines.remove(polyline);
        invalidate();
    }

    /**
     * Shows the route (replacing any other), then calls onPostRouteDraw. Throws PIMapError when no
     * venue is loaded or the route goes through a zone the venue has not.
     */
    public void addRoute(RouteOverlayOptions options, PIMap.AddRouteAnimation animation,
                         RouteCallBack callback) throws PIMapError {
        for (RouteLeg leg : options.route.getLegs()) {
            for (RouteDirection direction : leg.getDirections()) {
                if (!hasZone(direction.getLocation().zone)) {
                    throw new PIMapError("The route goes through zone " + direction.getLocation().zone
                            + ", which the map's venue " + mVenue + " has not");
                }
            }
        }
        mRoute = new RouteOverlay(options);
        invalidate();
        if (callback != null) {
            callback.onPostRouteDraw(mRoute);
        }
    }

    private boolean hasZone(String zoneId) {
        if (mVenue != null) {
            for (Zone zone : mVenue.getZones()) {
                if (zone.getUUID().equals(zoneId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRouteAdded() {
        return mRoute != null;
    }

    public void removeRoute() {
        mRoute = null;
        invalidate();
    }

    /** Routes added with addRoute are shown as they come; this hook has nothing more to draw. */
    public void drawRoute() {
    }

    // ---- blue dots (one per location provider, the location's; null: the default dot) ----

    public void addBlueDot(PILocation location) {
        BlueDot dot = new BlueDot();
        dot.location = location;
        mBlueDots.put(location.locationProvider, dot);
        invalidate();
    }

    public void addBlueDot(PIContext piContext, PILocation location) {
        addBlueDot(location);
    }

    /** Moves the location's provider's dot, if it has one. */
    public void moveBlueDot(PILocation location) {
        BlueDot dot = mBlueDots.get(location.locationProvider);
        if (dot != null) {
            dot.location = location;
            invalidate();
        }
    }

    public void moveBlueDot(PIContext piContext, PILocation location) {
        moveBlueDot(location);
    }

    public void setBlueDotRange(String provider, float range) {
        BlueDot dot = mBlueDots.get(provider);
        if (dot != null) {
            dot.range = range;
            invalidate();
        }
    }

    public void setBlueDotRange(float range) {
        setBlueDotRange(null, range);
    }

    public void setClientProvidedUserHeading(String provider, float heading) {
        BlueDot dot = mBlueDots.get(provider);
        if (dot != null) {
            dot.heading = heading;
            invalidate();
        }
    }

    public void setClientProvidedUserHeading(float heading) {
        setClientProvidedUserHeading(null, heading);
    }

    public void removeBlueDot(String provider) {
        mBlueDots.remove(provider);
        invalidate();
    }

    public void removeBlueDot() {
        removeBlueDot(null);
    }

    /** The provider's dot, or null if it has none. */
    public BlueDot getBlueDot(String provider) {
        return mBlueDots.get(provider);
    }

    // ---- listeners ----

    /** Kept: no marker is drawn here to be clicked. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** onZoneChange is called when the zone shown changes; no selector is drawn here to pick from. */
    public void setOnZoneSelectorChangeListener(OnZoneSelectorZoneChangeListener listener) {
        mOnZoneSelectorZoneChangeListener = listener;
    }

    public void setOnZoneLoadCallback(OnZoneLoadCallback callback) {
        mOnZoneLoadCallback = callback;
    }
}
