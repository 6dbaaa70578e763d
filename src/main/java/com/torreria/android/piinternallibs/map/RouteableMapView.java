/*
 * A MapView that draws several overlays: beacon markers whose icon switches between a plain and a
 * sensed drawable, a blue-dot position marker, numbered waypoint markers, a red polyline through
 * the waypoints, and a separate active route that grows one point at a time. Marker drawables are
 * loaded lazily on first use by verifyDrawablesLoaded. The inner Route class wraps one polyline.
 * drawRoute replaces the current route with one built from the waypoints, and clearRoute removes
 * both the current route and the active route. Several entry points return early in layout-editor
 * mode, where the constructors create neither the route nor the lists.
 */
package com.torreria.android.piinternallibs.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.torreria.analytics.MapMarkerAnalyticData;
import com.torreria.android.piinternallibs.R;
import com.torreria.android.piinternallibs.util.AndroidUtils;
import com.torreria.location.poi.BeaconPointOfInterest;
import com.torreria.maps.MapView;
import com.torreria.maps.Marker;
import com.torreria.maps.PILocation;
import com.torreria.maps.PIMap;
import com.torreria.maps.Polyline;
import com.torreria.maps.model.MarkerOptions;
import com.torreria.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteableMapView extends MapView {

    private ArrayList<Route> mHistory = new ArrayList<Route>();
    /**
     * The route built from the waypoints by drawRoute; it stays null in editor mode.
     */
    private Route mCurrentRoute = null;
    /**
     * Waypoint markers in insertion order. Their count produces the M-n title, and their order
     * sets the order of points in the route.
     */
    private ArrayList<Marker> mWayPoints = null;
    protected List<Marker> mIntersectionMarkers = null;

    /**
     * Also serves as the loaded flag for verifyDrawablesLoaded, because all four drawables are
     * fetched together while it is null.
     */
    private Drawable mRedDot = null;
    private Drawable mBlueDotDrawable;

    /**
     * When non-null, addBlueDot moves the existing dot instead of adding a new one.
     */
    Marker mBlueDot = null;
    /**
     * Every marker added by addBeacon; both adding and clearing lock on the list itself.
     */
    List<Marker> beaconMarkers = new ArrayList<Marker>();
    private Drawable mBeaconDrawable = null;
    private Drawable mSensedBeaconDrawable = null;
    /**
     * Route extended point by point by updateRoute; it is created on first use and discarded by
     * clearRoute.
     */
    private Route mActiveRoute = null;

    /**
     * Maps beacon keys to markers. addBeacons fills it and highlightBeacons reads it;
     * clearBeaconMarkers does not empty it.
     */
    private HashMap<Integer, Marker> mStoreBeacons = new HashMap<Integer, Marker>();

    /**
     * Outside editor mode, each constructor creates an empty Route, which already adds an empty
     * polyline to the map, and creates the waypoint list.
     */
    public RouteableMapView(Context context) {
        super(context);
        if( !isInEditMode() ) {
            mCurrentRoute = new Route();
            mWayPoints = new ArrayList<Marker>();
        }
    }

    public RouteableMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if( !isInEditMode() ) {
            mCurrentRoute = new Route();
            mWayPoints = new ArrayList<Marker>();
            mIntersectionMarkers = new ArrayList<Marker>();
        }
    }

    public RouteableMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            mCurrentRoute = new Route();
            mWayPoints = new ArrayList<Marker>();
            mIntersectionMarkers = new ArrayList<Marker>();
        }
    }

    /**
     * Loads the four marker drawables once, on the first call. Methods that build markers call it
     * first so the drawables are non-null.
     */
    private void verifyDrawablesLoaded() {
        if (mRedDot == null) {
            mRedDot = AndroidUtils.getDrawable(getContext(), R.drawable.ic_red_dot);
            mBlueDotDrawable = AndroidUtils.getDrawable(getContext(), R.drawable.ic_blue_dot);
            mBeaconDrawable = AndroidUtils.getDrawable(getContext(), R.drawable.ic_beacon);
            mSensedBeaconDrawable = AndroidUtils.getDrawable(getContext(), R.drawable.ic_beacon_sensed);
        }
    }
    /**
     * Drops a marker with the beacon icon and the title "B" at the given location and records it
     * in beaconMarkers. Returns null in editor mode.
     */
    public Marker addBeacon(PILocation beaconCoor) {
        if (isInEditMode()) {
            return null;
        }
        verifyDrawablesLoaded();
        String markerName  = String.format("B");
        int color = Color.rgb(255, 50, 50);
        MarkerOptions beaconMarkerOptions = new MarkerOptions()
                .location(beaconCoor)
                .markerDrawable(mBeaconDrawable)
                .title(markerName);

        // No analytics data is attached to beacon markers.
        Marker addedBeaconMarker = addMarker(beaconMarkerOptions, null, PIMap.AddMarkerAnimation.DROP);
        synchronized (beaconMarkers) {
            beaconMarkers.add(addedBeaconMarker);
        }
        return addedBeaconMarker;
    }

    /**
     * Adds a marker for each beacon and indexes it by beacon key. If two beacons share a key, both
     * markers are drawn but the map keeps only the later one, so only that one can be highlighted.
     */
    public void addBeacons(List<BeaconPointOfInterest> demoStoreBeaconList) {
        for(BeaconPointOfInterest beacon: demoStoreBeaconList) {
            Marker m = addBeacon(beacon.piLocation);
            int key = beacon.getBeaconKey();
            mStoreBeacons.put(key, m);
        }
    }
    /**
     * Removes every beacon marker from the map, then empties the list.
     */
    public void clearBeaconMarkers() {
        for (Marker marker : beaconMarkers) {
            marker.remove();
        }
        synchronized (beaconMarkers) {
            beaconMarkers.clear();
        }
    }

    /**
     * Gives each stored beacon the sensed icon if its key, written as a decimal string, appears in
     * the list, and the plain icon otherwise. Example: key 42 matches the string "42" but not
     * "042".
     */
    public void highlightBeacons(List<String> demoSdkSensedBeacons) {
        for(Integer key: mStoreBeacons.keySet()) {
            Marker marker = mStoreBeacons.get(key);
            // Null entries come from addBeacon returning null in editor mode.
            if(marker != null){
                Drawable beaconDrawable = mBeaconDrawable;
                if(demoSdkSensedBeacons.contains(String.valueOf(key))) {
                    beaconDrawable = mSensedBeaconDrawable;
                }
                // Drawables are compared by reference, so a marker is redrawn only when its icon
                // actually changes.
                if(marker.getDrawable() != beaconDrawable) {
                    marker.markerDrawable(beaconDrawable);
                    marker.update(PIMap.UpdateMarkerAnimation.NONE);
                }

            }
        }
    }

    /**
     * Add blue dot, or move it if it is already shown.
     * @param blueDotCoor blue dot location
     * @param radius range of the blue dot
     */
    public void addBlueDot(PILocation blueDotCoor, double radius) {
        if(this.isInEditMode()) {
            return;
        }
        // An existing dot is moved and resized rather than duplicated.
        if(mBlueDot != null) {
            moveBlueDotTo(blueDotCoor,radius );
            return;
        }
        // Calls the inherited one-argument addBlueDot, then sets the range, narrowing radius to
        // float.
        addBlueDot(blueDotCoor);
        setBlueDotRange((float) radius);
    }

    /**
     * Moves the dot and updates its range without checking editor mode or whether a dot exists.
     */
    public void moveBlueDotTo(PILocation blueDotCoor, double radius){
        moveBlueDot(blueDotCoor);
        setBlueDotRange((float) radius);
    }

    /**
     * Adds a numbered waypoint marker at the given location.
     * @param point waypoint location
     */
    public void addWayPoint(PILocation point){

        if(isInEditMode()) {
            return;
        }

        verifyDrawablesLoaded();
        //title of the waypoint marker
        String text = String.format("M-%d", mWayPoints.size());
        // The title uses the waypoint count before this add, so titles run M-0, M-1, M-2, and
        // numbering restarts at M-0 after clearWayPoints. The analytics record reuses the title as
        // its item id.
        MapMarkerAnalyticData analyticData = new MapMarkerAnalyticData.Builder()
                .itemType(MapMarkerAnalyticData.ItemType.OTHER)
                .itemId(text)
                .referrer("Added marker via touch")
                .custData("AuditTool")
                .build();

        //create marker options
        MarkerOptions markerOptions = new MarkerOptions()
                .markerDrawable(mRedDot, MarkerOptions.AnchorPoint.CENTER)
                .location(point)
                .title(text);

        // add marker to map
        Marker addedWayPoint = addMarker(markerOptions, analyticData, PIMap.AddMarkerAnimation.DROP);
        // add it to our array list
        mWayPoints.add(addedWayPoint);
    }

    /**
     * Overrides the inherited drawRoute. It rebuilds the route from the current waypoints instead
     * of adding to the old one.
     */
    @Override
    public void drawRoute(){
        if(isInEditMode()) {
            return;
        }

        // clearRoute also drops the active route built by updateRoute.
        if(mCurrentRoute != null){
            clearRoute();
        }

        //build a new route through the waypoints
        Route newRoute = new Route();

        // With no waypoints, the new route keeps an empty polyline.
        for(Marker waypoint:mWayPoints){
            newRoute.addPoint(waypoint.getLocation());
        }
        // Pushes the accumulated points to the map so the polyline is drawn.
        newRoute.update();

        mCurrentRoute = newRoute;
    }

    /**
     * Calls the inherited removeRoute, removes the current route's polyline, and discards the
     * active route. The current Route object is kept without a polyline, and its addPoint creates
     * a new polyline on the next use.
     */
    public void clearRoute(){

        if(isInEditMode()) {
            return;
        }

        removeRoute();
        mCurrentRoute.clear();

        // if active route exist then clear it
        if (mActiveRoute != null) {
            mActiveRoute.clear();
            mActiveRoute = null;
        }
    }

    /**
     * Removes each waypoint marker from the map and empties the list, which also resets the
     * waypoint numbering. invalidate then requests a redraw of the view.
     */
    public void clearWayPoints(){
        for(Marker m: mWayPoints){
            m.remove();
        }
        mWayPoints.clear();

        invalidate();
    }

    /**
     * Shows a marker with the sensed-beacon icon, centred and without animation; a null marker is
     * ignored.
     */
    public void highlightMarker(Marker markerToHighlight){
        if(markerToHighlight != null){
            markerToHighlight.markerDrawable(mSensedBeaconDrawable, MarkerOptions.AnchorPoint.CENTER);
            markerToHighlight.update(PIMap.UpdateMarkerAnimation.NONE);
        }
    }
    /**
     * Reverses highlightMarker by restoring the plain beacon icon with the same anchor.
     */
    public void clearHighlightMarker(Marker markerToHighlight) {
        if(markerToHighlight != null){
            markerToHighlight.markerDrawable(mBeaconDrawable, MarkerOptions.AnchorPoint.CENTER);
            markerToHighlight.update(PIMap.UpdateMarkerAnimation.NONE);
        }
    }

    /**
     * Wraps one red map polyline. In normal mode it is created with the polyline already added to
     * the map.
     */
    private class Route{
        Polyline mPolyline = null;
        float mDist = 0;

        Route() {
            if( isInEditMode() ) {
                return;
            }
            newPolyline();
        }

        /**
         * Ensures a polyline exists, since it is null after clear, so a cleared Route can be
         * reused for new points.
         */
        private void addPoint(PILocation point){
            newPolyline();
            mPolyline.addPoint(point);
        }

        /**
         * Removes the polyline from the map and nulls it, so a second call does nothing.
         */
        private void clear(){
            if(null != mPolyline){
                mPolyline.remove();
                mPolyline = null;
            }
        }

        /**
         * Throws if the polyline has no points, so callers check for emptiness first.
         */
        private PILocation getLast(){
            List<PILocation> points = mPolyline.getPoints();
            return points.get(points.size()-1);
        }

        private void incDist(PILocation point){
            if(!mPolyline.getPoints().isEmpty()){
                getLast();
            }
        }

        private void removePoint(){
            if(!mPolyline.getPoints().isEmpty()){
                List<PILocation>points = mPolyline.getPoints();
                points.remove(getLast());
            }
            mPolyline.update();
        }

        /**
         * Adds a visible red polyline only when none exists, so repeated calls keep exactly one.
         */
        void newPolyline() {
            if(isInEditMode()) {
                return;
            }
            if(mPolyline == null){
                final int routeColor = Color.RED;
                PolylineOptions polylineOptions = new PolylineOptions()
                    .color(routeColor)
                    .visible(true);
                mPolyline = addPolyline(polylineOptions, 10.0f);
            }
        }
        /**
         * Null-safe, so it can run after clear without failing.
         */
        void update() {
            if(null != mPolyline){
                //polyline will keep track of all points to easily update the map later
                mPolyline.update();
            }
        }
    }

    /**
     * Appends a location to the active route, creating the route on the first call, and redraws
     * it. Example: calls with A, then B, then C give the polyline A-B-C, drawn separately from the
     * waypoint route.
     */
    public void updateRoute(PILocation activePoint) {
        if(mActiveRoute == null){
            mActiveRoute = new Route();
        }
        //add active position and update path
        mActiveRoute.addPoint(activePoint);
        mActiveRoute.update();
    }
}
