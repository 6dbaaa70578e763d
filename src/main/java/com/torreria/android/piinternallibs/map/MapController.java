/*
 * Wraps a MapView so callers can load a venue, draw a route with its markers, highlight a selected
 * marker, move the camera between zones, and show location dots. loadVenue sets the state to
 * LOADING and hands the map two callback objects. The venue adapter stores the zone list and
 * reports errors. The initializer sets LOADED, fills the zone-id-to-name map and the venue UUID,
 * then calls onMapLoaded on the listener. For routes, addRouteUI draws the overlay and records the
 * start and end waypoints. addMarkersForRouteWaypoints builds the ordered route items, their
 * markers and a title-to-type map, which setMarkerSelected then reads to swap each marker's
 * selected and unselected drawables.
 */
package com.torreria.android.piinternallibs.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.torreria.PIContext;
import com.torreria.analytics.MapAnalyticData;
import com.torreria.android.piinternallibs.R;
import com.torreria.android.piinternallibs.data.PointInsideItem;
import com.torreria.android.piinternallibs.data.route.RouteItem;
import com.torreria.android.piinternallibs.util.AndroidUtils;
import com.torreria.android.piinternallibs.util.ProductUtils;
import com.torreria.internal.utils.LogUtils;
import com.torreria.internal.utils.Objects;
import com.torreria.location.poi.BeaconPointOfInterest;
import com.torreria.location.poi.PIPointOfInterest;
import com.torreria.maps.CameraAnimation;
import com.torreria.maps.CameraCallback;
import com.torreria.maps.IRouteWaypoint;
import com.torreria.maps.MapInitializerCallback;
import com.torreria.maps.MapView;
import com.torreria.maps.Marker;
import com.torreria.maps.PILocation;
import com.torreria.maps.PIMap;
import com.torreria.maps.PIMapError;
import com.torreria.maps.Place;
import com.torreria.maps.RouteCallBack;
import com.torreria.maps.RouteOverlay;
import com.torreria.maps.UiSettings;
import com.torreria.maps.Venue;
import com.torreria.maps.VenueLoadCallbackAdapter;
import com.torreria.maps.Zone;
import com.torreria.maps.model.CameraPosition;
import com.torreria.maps.model.MapRouteStyle;
import com.torreria.maps.model.MarkerOptions;
import com.torreria.maps.model.RouteOverlayOptions;
import com.torreria.nav.BaseRouteWaypoint;
import com.torreria.nav.Route;
import com.torreria.nav.RouteDestination;
import com.torreria.nav.RouteDirection;
import com.torreria.nav.RouteException;
import com.torreria.nav.RouteLeg;
import com.torreria.products.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds per-venue state (zones, zone names, venue UUID), per-route state (items, markers, title
 * types) and blue-dot state, all changed from the map's callbacks and from callers without any
 * locking.
 */
public class MapController {
    private static final String LOG_TAG = "MapController";

    /**
     * loadVenue moves the state to LOADING, the initializer's onCameraSet moves it to LOADED, and
     * onVenueLoadError moves it to FAILED; it stays UNINITIALIZED until loadVenue is first called.
     */
    public enum LoadingState {
        UNINITIALIZED,
        LOADING,
        LOADED,
        FAILED
    }

    /**
     * Marker that currently shows its selected drawable; setMarkerSelected gives it back its
     * unselected drawable before highlighting the next one.
     */
    private Marker currentlySelectedMarker;

    public enum WormHoles {
        WALKING
    }

    /**
     * Called by addMarkersForRouteWaypoints for each intermediate leg destination; a null result
     * means that stop gets no route item and no marker.
     */
    public interface RouteItemLookup {
        RouteItem lookupRouteItem(IRouteWaypoint routeDestination, PILocation location);
    }

    /**
     * Filled by onVenueLoaded; getZone searches only this list, so every zone lookup returns null
     * until a venue has loaded.
     */
    private List<Zone> mZones;
    /**
     * Zone used for the last blue-dot conversion; updateBlueDot compares it with the current zone
     * to detect a floor or zone change.
     */
    private Zone mPreviousBlueDotZone;

    private static final Random sRandom = new Random();

    private IMapListener mMapListener;
    private IRouteListener mRouteListener;
    private final Context mContext;
    private final PIContext mPIContext;

    private String routeStartPointTitle;

    /**
     * Set in onCameraSet, and only when a map listener exists; used as the venue of every
     * PILocation built for red or drawable marker options.
     */
    private String mVenueUUID;
    private Random mRandom = new Random();
    private LoadingState loadingState = LoadingState.UNINITIALIZED;
    private static final float MARKER_ZOOM_PERCENT = 4.0f;
    /**
     * Filled in onCameraSet from the venue's zones; route item titles read zone names from it, so
     * a zone id that is missing gives a null name to the string format.
     */
    private Map<String, String> zoneIdToNameMap = new HashMap<>();
    private final MapView mMap;
    /**
     * Start, end and intermediate-destination markers from addMarkersForRouteWaypoints;
     * removeRouteMarkers removes each of them from the map.
     */
    private final List<Marker> routeMarkers = new ArrayList<>();
    /**
     * Ordered route items: the start first, then zone-transition pairs and intermediate
     * destinations in leg order, and the end last. The field is null until
     * addMarkersForRouteWaypoints first runs.
     */
    private List<RouteItem> routeItems;
    /**
     * Route item type keyed by marker title; a repeated title overwrites the earlier entry, so two
     * security transitions, which both use the same security string, share one entry.
     */
    private Map<String, Integer> routeItemTitleToTypeMap;

    /**
     * Map of provider names and marker visibility.
     */
    private HashMap<String, Boolean> mAddedBlueDots = new HashMap<>();

    /**
     * A drawable icon displayed over route markers when they are selected
     */
    private final Drawable mPinSelected;
    private final Drawable mPinWormHole;
    private final Drawable mStartSelected;
    private final Drawable mEndSelected;

    /**
     * Unselected and selected pairs for each route item type; setMarkerSelected picks between them
     * using the type stored for a marker's title.
     */
    private final Drawable mSecurityWormHole;
    private final Drawable mSecurityWormHoleSelected;
    private final Drawable mTransportWormHole;
    private final Drawable mTransportWormHoleSelected;
    private final Drawable mZoneChangeWormHole;
    private final Drawable mZoneChangeWormHoleSelected;
    private final Drawable mPinNotSelected;
    private final Drawable mStartNotSelected;
    private IRouteWaypoint mEndPoint;
    private IRouteWaypoint mStartPoint;
    /**
     * Tilt for the initial venue camera and for setCameraToZone; setMapTilt affects only camera
     * positions built after the call.
     */
    private float mMapTilt = 5.0f;

    /**
     * Loads every marker drawable once from the context. Listeners may be null for the load
     * callbacks, which check for null, but addMarkersForRouteWaypoints and addWormHoleMarkers call
     * the map listener directly, so a listener is needed before building route markers.
     */
    public MapController(Context context, PIContext piContext,
                         IMapListener mapListener,
                         IRouteListener routeListener, MapView map) {
        super();

        this.mMapListener = mapListener;
        this.mRouteListener = routeListener;

        mContext = context;
        mPIContext = piContext;
        mPinSelected = AndroidUtils.getDrawable(mContext, R.drawable.ic_destination_route);
        mPinWormHole = AndroidUtils.getDrawable(mContext, R.drawable.ic_pin_unselected);
        mStartSelected = AndroidUtils.getDrawable(mContext, R.drawable.ic_starting_icon_selected);
        mEndSelected = AndroidUtils.getDrawable(mContext, R.drawable.ic_destination_route);

        mSecurityWormHole = AndroidUtils.getDrawable(mContext,
                R.drawable.ic_security_unselected);
        mSecurityWormHoleSelected = AndroidUtils.getDrawable(mContext,
                R.drawable.ic_security_selected);
        mTransportWormHole = AndroidUtils.getDrawable(mContext,
                R.drawable.ic_train_unselected);
        mTransportWormHoleSelected = AndroidUtils.getDrawable(mContext,
                R.drawable.ic_train_selected);
        mZoneChangeWormHole = AndroidUtils.getDrawable(mContext,
                R.drawable.ic_change_zone_unselected);
        mZoneChangeWormHoleSelected = AndroidUtils.getDrawable(mContext,
                R.drawable.ic_change_zone_selected);
        mPinNotSelected = AndroidUtils.getDrawable(mContext,
                R.drawable.ic_pin_unselected);
        mStartNotSelected = AndroidUtils.getDrawable(mContext,
                R.drawable.ic_starting_icon_unselected);

        mMap = map;
    }

    /**
     * Centre-anchored marker with the given drawable, or a green-tinted default marker when the
     * drawable is null; returns null when there is no map.
     */
    private Marker addMarkerSecondary(String title, PILocation piLocation,
                                      Drawable drawable) {
        MarkerOptions markerOptions = new MarkerOptions().location(piLocation).title(title);
        if (drawable != null) {
            markerOptions.markerDrawable(drawable, MarkerOptions.AnchorPoint.CENTER);
        } else {
            markerOptions.tintColor(Color.GREEN);
        }

        if (mMap != null) {
            return mMap.addMarker(markerOptions, null, PIMap.AddMarkerAnimation.NONE);
        }
        return null;
    }

    /**
     * Adds markers for the route items between the first (start) and last (end) ones, because
     * those two already get markers from addMarkersForRouteWaypoints. It uses addDrawableMarker,
     * so these markers are anchored at centre-bottom. Items of TYPE_POINT_INSIDE_ITEM match no
     * branch and get no marker here.
     */
    private void addWormHoleMarkers() {
        if (routeItems != null) {
            // With four items the loop visits indices 1 and 2; with two or fewer items it does not
            // run.
            for (int i = 1; i < routeItems.size() - 1; i++) { // Leave off the start/end
                RouteItem item = routeItems.get(i);
                // TYPE_POINT_INSIDE_ITEM gets no marker here; intermediate destinations already
                // got theirs when they were added.
                if (item.type == RouteItem.TYPE_START) {
                    Marker marker = addDrawableMarker(item.title, item.location, mStartNotSelected);
                    mMapListener.onMarkerAdd(item.title, marker);
                } else if (item.type == RouteItem.TYPE_END) {
                    Marker marker = addDrawableMarker(item.title, item.location, mEndSelected);
                    mMapListener.onMarkerAdd(item.title, marker);
                } else if (item.type == RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT) {
                    Marker marker = addDrawableMarker(item.title, item.location, mTransportWormHole);
                    mMapListener.onMarkerAdd(item.title, marker);
                } else if (item.type == RouteItem.TYPE_SECURITY) {
                    Marker marker = addDrawableMarker(item.title, item.location, mSecurityWormHole);
                    mMapListener.onMarkerAdd(item.title, marker);
                } else if (item.type == RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE) {
                    Marker marker = addDrawableMarker(item.title, item.location, mZoneChangeWormHole);
                    mMapListener.onMarkerAdd(item.title, marker);
                }
            }
        }
    }

    /**
     * Solid line in the route colour, 8 dp wide converted to pixels; addRouteUI uses it when the
     * caller passes no style.
     */
    private MapRouteStyle getDefaultMapRouteStyle() {
        int routePathColor = AndroidUtils.getColor(mContext, R.color.routeLineColor);
        return new MapRouteStyle().lineStyle(MapRouteStyle.RouteLineStyle.SOLID)
                .color(routePathColor)
                .lineWidth(AndroidUtils.convertDpToPixels(8f));
    }

    /**
     * Locates the point in the current venue and the given zone but sets no drawable;
     * getMarkerOption adds the drawable afterwards.
     */
    private MarkerOptions getDrawableMarkerOptions(PointF point, String zoneId) {
        PILocation piLocation = new PILocation.Builder()
                .venue(mVenueUUID)
                .zone(zoneId)
                .x(point.x)
                .y(point.y).build();
        return new MarkerOptions()
                .location(piLocation);

    }

    /**
     * Returns the location of the last leg that has a destination, or null if none has one.
     */
    private PILocation getEndLocation(List<RouteLeg> legs) {
            // Walks backwards from the last leg: with legs [A with destination, B without], B is
            // skipped and A's destination location is returned. An empty list gives null.
            if(!legs.isEmpty()) {
               for(int i = legs.size()-1; i>=0; --i) {
                   RouteLeg routeLeg = legs.get(i);
                   if(routeLeg.getDestination() != null){
                       return routeLeg.getDestination().getLocation();
                   }
               }
            }
            return null;
        }

    /**
     * Same width and line style as the default style but with the ground-transport colour;
     * addRouteUI applies it to boat, car, train, tram and shuttle legs.
     */
    private MapRouteStyle getGroundTransportMapRouteStyle() {
        int routePathColor = AndroidUtils.getColor(mContext, R.color.routeLineColorGroundTransport);
        return new MapRouteStyle().lineStyle(MapRouteStyle.RouteLineStyle.SOLID)
                .color(routePathColor)
                .lineWidth(AndroidUtils.convertDpToPixels(8f));
    }

    /**
     * Red-tinted default marker at the point, used by the random-marker helpers.
     */
    private MarkerOptions getMarkerOptions(PointF point, String zoneId) {
        PILocation piLocation = new PILocation.Builder()
                .venue(mVenueUUID)
                .zone(zoneId)
                .x(point.x)
                .y(point.y).build();
        MarkerOptions markerOptions = new MarkerOptions()
                .location(piLocation);

        markerOptions.tintColor(Color.RED);

        return markerOptions;
    }

    /**
     * Linear search by UUID; gives null when zones are not loaded yet or when no zone matches.
     */
    private Zone getZone(String zoneId) {
        if(mZones != null) {
            for(Zone zone : mZones) {
                if(zone.getUUID().equals(zoneId)) {
                    return zone;
                }
            }
        }
        return null;
    }

    /**
     * Interpolates between two camera positions, which must be valid zones, and must both
     * be in the same zone.
     *
     * @param startPosition  source position
     * @param progress       0.0 - 1.0 progress between the two points.
     * @param destPosition   destination position
     * @param interpolator   the interpolator to use
     * @return               a camera position with the animation between source and
     *                       destination.
     */
    public static CameraPosition interpolateCameraPosition(CameraPosition startPosition,
                                                           float progress,
                                                           CameraPosition destPosition,
                                                           Interpolator interpolator) {
        // The interpolator turns linear progress into eased progress, which then weights every
        // field in the same way.
        float interpolation = interpolator.getInterpolation(progress);

        // Objects.equals treats two null zones as equal, so only differing zones throw.
        if (!Objects.equals(startPosition.zone, destPosition.zone)) {
            throw new IllegalArgumentException("Camera positions must be in the same zone");
        }

        // Example: x going from 100 to 200 with an interpolation of 0.25 gives 100 + 0.25 × 100 =
        // 125.
        float x = lerp(startPosition.pointInZone.x, interpolation, destPosition.pointInZone.x);
        float y = lerp(startPosition.pointInZone.y, interpolation, destPosition.pointInZone.y);
        float tilt = lerp(startPosition.tilt, interpolation, destPosition.tilt);
        float zoomPercent = lerp(startPosition.getZoomPercent(), interpolation, destPosition.getZoomPercent());

        // Starting from startPosition keeps any fields that are not interpolated at their start
        // values.
        return new CameraPosition.Builder(startPosition)
                .zone(startPosition.zone)
                .pointInZone(new PointF(x, y))
                .zoomPercent(zoomPercent)
                .tilt(tilt)
                .build();
    }

    /**
     * Random.nextInt(n) returns 0 to n−1 and throws IllegalArgumentException when n is 0, so a
     * zone whose image size rounds to 0 in either axis makes this throw.
     */
    private PointF randomPoint(Zone zone) {
        PointF pimageSize = zone.getImageSizeInMapUnits();
        return new PointF(mRandom.nextInt(Math.round(pimageSize.x)),
                mRandom.nextInt(Math.round(pimageSize.y)));
    }

    /**
     * Converts to a marker with the resource and ads it to the map.
     * Sets the beacon as a tag in the marker.
     *
     * @param beacons  beacons to show on the map
     * @param drawable drawable resource used for each marker
     * @return the added markers
     */
    public List<Marker> addBeacons(List<BeaconPointOfInterest> beacons, int drawable) {
        // Each marker carries its beacon as a tag so the beacon can be read back from the marker;
        // the markers are added in one call without animation.
        List<MarkerOptions> markerOptions = new ArrayList<>();
        for (PIPointOfInterest poi : beacons) {
            MarkerOptions poiMarkerOptions = getMarkerOption(poi.piLocation, drawable);
            poiMarkerOptions.tag(poi);
            markerOptions.add(poiMarkerOptions);
        }
        return getMap().addMarkers(markerOptions, null, PIMap.AddMarkerAnimation.NONE);
    }

    /**
     * A centre-bottom anchor puts the bottom edge of the drawable on the location, which differs
     * from the centre anchor used by addMarkerSecondary and getMarkerOption.
     */
    public Marker addDrawableMarker(String title, PILocation location, Drawable markerDrawable) {

        MarkerOptions markerOptions = new MarkerOptions().location(location).title(title);
        markerOptions.markerDrawable(markerDrawable, MarkerOptions.AnchorPoint.CENTER_BOTTOM);

        return mMap.addMarker(markerOptions, null, PIMap.AddMarkerAnimation.NONE);
    }

    public List<Marker> addDrawableMarkers(List<MarkerOptions> markerOptions) {

        return mMap.addMarkers(markerOptions, null, PIMap.AddMarkerAnimation.NONE);
    }

    /**
     * Uses the location's map point and a centre-anchored drawable resource, placed in the current
     * venue.
     */
    public Marker addMarker(PILocation piLocation, int drawable) {
        return getMap().addMarker(getMarkerOption(piLocation, drawable), null, PIMap.AddMarkerAnimation.NONE);
    }

    /**
     * Rebuilds the route state and the route markers for a route. It returns early, with empty
     * items, when the route has no legs or no leg has a destination. Otherwise it makes the start
     * and end items and markers, zone-transition items for each zone change inside a leg, and
     * items and markers for the intermediate destinations found by the lookup. Then it appends the
     * end item, adds markers for the transitions, and reports the start and end markers to the
     * listener last.
     */
    public void addMarkersForRouteWaypoints(Venue venue, Route route, RouteItemLookup routeItemLookup) throws RouteException {
        // Clearing drops references to earlier markers without removing them from the map, so
        // removeRouteMarkers has to run first to take them off.
        routeItems = new ArrayList<>();
        routeMarkers.clear();
        routeItemTitleToTypeMap = new HashMap<>();

        if (mRouteListener != null) {
            mRouteListener.onBeforeRouteMarkerLoad();
        }
        // onBeforeRouteMarkerLoad has already fired, so the listener sees the start of a load even
        // when no markers follow.
        if (route.getLegs().size() == 0) {
            LogUtils.logDebugIO("No legs in route");
            return;
        }
        List<RouteLeg> routeLegs = route.getLegs();
        RouteLeg firstLeg = routeLegs.get(0);
        IRouteWaypoint startWayPoint = route.getStartWaypoint();
        IRouteWaypoint endWayPoint = route.getEndWaypoint();
        final PILocation endLocation = getEndLocation(routeLegs);
        if (endLocation == null) {
            LogUtils.logDebugIO("No end location in route");
            return;
        }
        String endPointTitle;
        // In a venue with more than one zone, a default end waypoint is titled with the zone to
        // check out on; every other case uses the generic end-of-route title.
        if (venue.getZones().size() > 1 && endWayPoint != null &&
                endWayPoint.getWaypoint().getType() == BaseRouteWaypoint.WaypointType.DefaultEnd) {
            endPointTitle = mContext.getString(R.string.use_checkout_on_x, zoneIdToNameMap.get(endLocation.zone));
        } else {
            endPointTitle = mContext.getString(R.string.end_of_route);
        }

        // The start is the first direction of the first leg, so that leg needs at least one
        // direction. In multi-zone venues the start waypoint is dereferenced here, so it must be
        // non-null.
        PILocation startingLocation = firstLeg.getDirections().get(0).getLocation();
        if (venue.getZones().size() > 1 && startWayPoint.getWaypoint().getType() == BaseRouteWaypoint.WaypointType.DefaultStart) {
            routeStartPointTitle = mContext.getString(R.string.enter_on_x, zoneIdToNameMap.get(startingLocation.zone));
        } else {
            routeStartPointTitle = mContext.getString(R.string.start_of_route);
        }
        RouteItem startItem = new RouteItem(routeStartPointTitle, startingLocation, RouteItem.TYPE_START, null);
        routeItems.add(startItem);
        routeItemTitleToTypeMap.put(routeStartPointTitle, RouteItem.TYPE_START);

        // Add endpoint
        RouteItem endItem;
        // A PointInsideItem destination gets an arrive-at title, the point-inside type and its
        // thumbnail URL. The end marker is still created with endPointTitle, and that is the title
        // mapped to TYPE_END after the loop.
        if (endWayPoint instanceof PointInsideItem) {
            final PointInsideItem pointInsideItem = (PointInsideItem) endWayPoint;
            final String offerImageUrl = ProductUtils.getImageUrl(pointInsideItem.getImages(),
                    ImageInfo.PIProductsImageInfoType.thumbnail);
            endItem = new RouteItem(mContext.getString(R.string.arrive_at_x, pointInsideItem.title), endLocation,
                    RouteItem.TYPE_POINT_INSIDE_ITEM, offerImageUrl);

        } else {
            endItem = new RouteItem(endPointTitle, endLocation, RouteItem.TYPE_END, null);
        }

        // The start marker begins unselected. The end marker uses mEndSelected, which
        // setMarkerSelected also uses for both states of TYPE_END.
        Marker startMarker = addMarkerSecondary(routeStartPointTitle, startingLocation,
                mStartNotSelected);
        routeMarkers.add(startMarker);

        Marker endMarker = addMarkerSecondary(endPointTitle, endLocation,
                mEndSelected);
        routeMarkers.add(endMarker);

        List<RouteLeg> legs = route.getLegs();
        for (int i = 0; i < legs.size(); i++) {
            RouteLeg leg = legs.get(i);
            // Reset for each leg, so only zone changes between directions of the same leg produce
            // transition items.
            RouteDirection prevDirection = null;

            for (int j = 0; j < leg.getDirections().size(); j++) {
                RouteDirection direction = leg.getDirections().get(j);

                // Example: a direction in zone A followed by an ESCALATOR direction in zone B adds
                // "escalator from A" at the A location and "escalator to B" at the B location.
                boolean transition = prevDirection != null
                        && !prevDirection.getLocation().zone.equals(direction.getLocation().zone);
                if (transition) {
                    PILocation previouslocation = prevDirection.getLocation();
                    // The transport type comes from the direction that arrives in the new zone and
                    // is used for both items of the pair.
                    RouteDirection.TransportType type = direction.getTransportType();
                    String zoneName = zoneIdToNameMap.get(previouslocation.zone);
                    RouteItem fromZoneItem;
                    if (type == RouteDirection.TransportType.ESCALATOR) {
                        fromZoneItem = new RouteItem(mContext.getString(R.string.escalator_from_x, zoneName), previouslocation, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE, null);
                        routeItemTitleToTypeMap.put(fromZoneItem.title, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE);
                    } else if (type == RouteDirection.TransportType.ELEVATOR) {
                        fromZoneItem = new RouteItem(mContext.getString(R.string.elevator_from_x, zoneName), previouslocation, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE, null);
                        routeItemTitleToTypeMap.put(fromZoneItem.title, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE);
                    } else if (type == RouteDirection.TransportType.STAIRS) {
                        fromZoneItem = new RouteItem(mContext.getString(R.string.stairs_from_x, zoneName), previouslocation, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE, null);
                        routeItemTitleToTypeMap.put(fromZoneItem.title, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE);
                    } else if (type == RouteDirection.TransportType.SECURITYCHECKPOINT || type == RouteDirection.TransportType.SECURITYZONEEXIT) {
                        fromZoneItem = new RouteItem(mContext.getString(R.string.security), previouslocation, RouteItem.TYPE_SECURITY, null);
                        routeItemTitleToTypeMap.put(fromZoneItem.title, RouteItem.TYPE_SECURITY);
                    } else if (type == RouteDirection.TransportType.TRAIN) {
                        fromZoneItem = new RouteItem(mContext.getString(R.string.train_from_x, zoneName), previouslocation, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT, null);
                        routeItemTitleToTypeMap.put(fromZoneItem.title, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT);
                    } else if (type == RouteDirection.TransportType.TRAM) {
                        fromZoneItem = new RouteItem(mContext.getString(R.string.tram_from_x, zoneName), previouslocation, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT, null);
                        routeItemTitleToTypeMap.put(fromZoneItem.title, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT);
                    } else if (type == RouteDirection.TransportType.SHUTTLEBUS) {
                        fromZoneItem = new RouteItem(mContext.getString(R.string.shuttle_from_x, zoneName), previouslocation, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT, null);
                        routeItemTitleToTypeMap.put(fromZoneItem.title, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT);
                    } else {
                        // Transport types not listed above fall back to plain from and to titles
                        // with the point-inside type, which addWormHoleMarkers does not mark.
                        fromZoneItem = new RouteItem(mContext.getString(R.string.from_x, zoneName), previouslocation, RouteItem.TYPE_POINT_INSIDE_ITEM, null);
                        routeItemTitleToTypeMap.put(fromZoneItem.title, RouteItem.TYPE_POINT_INSIDE_ITEM);
                    }
                    routeItems.add(fromZoneItem);

                    PILocation dirlocation = direction.getLocation();
                    zoneName = zoneIdToNameMap.get(dirlocation.zone);
                    RouteItem toZoneItem;
                    if (type == RouteDirection.TransportType.ESCALATOR) {
                        toZoneItem = new RouteItem(mContext.getString(R.string.escalator_to_x, zoneName), dirlocation, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE, null);
                        routeItemTitleToTypeMap.put(toZoneItem.title, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE);
                    } else if (type == RouteDirection.TransportType.ELEVATOR) {
                        toZoneItem = new RouteItem(mContext.getString(R.string.elevator_to_x, zoneName), dirlocation, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE, null);
                        routeItemTitleToTypeMap.put(toZoneItem.title, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE);
                    } else if (type == RouteDirection.TransportType.STAIRS) {
                        toZoneItem = new RouteItem(mContext.getString(R.string.stairs_to_x, zoneName), dirlocation, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE, null);
                        routeItemTitleToTypeMap.put(toZoneItem.title, RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE);
                    } else if (type == RouteDirection.TransportType.SECURITYCHECKPOINT || type == RouteDirection.TransportType.SECURITYZONEEXIT) {
                        toZoneItem = new RouteItem(mContext.getString(R.string.security), dirlocation, RouteItem.TYPE_SECURITY, null);
                        routeItemTitleToTypeMap.put(toZoneItem.title, RouteItem.TYPE_SECURITY);
                    } else if (type == RouteDirection.TransportType.TRAIN) {
                        toZoneItem = new RouteItem(mContext.getString(R.string.train_to_x, zoneName), dirlocation, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT, null);
                        routeItemTitleToTypeMap.put(toZoneItem.title, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT);
                    } else if (type == RouteDirection.TransportType.TRAM) {
                        toZoneItem = new RouteItem(mContext.getString(R.string.tram_to_x, zoneName), dirlocation, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT, null);
                        routeItemTitleToTypeMap.put(toZoneItem.title, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT);
                    } else if (type == RouteDirection.TransportType.SHUTTLEBUS) {
                        toZoneItem = new RouteItem(mContext.getString(R.string.shuttle_to_x, zoneName), dirlocation, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT, null);
                        routeItemTitleToTypeMap.put(toZoneItem.title, RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT);
                    } else {
                        toZoneItem = new RouteItem(mContext.getString(R.string.to_x, zoneName), dirlocation, RouteItem.TYPE_POINT_INSIDE_ITEM, null);
                        routeItemTitleToTypeMap.put(toZoneItem.title, RouteItem.TYPE_POINT_INSIDE_ITEM);
                    }
                    routeItems.add(toZoneItem);

                }
                prevDirection = direction;
            }

            // Do not add checkout marker for last stop (has its own end marker)
            if (i != legs.size() - 1 && leg.getDestination() != null) {
                RouteDestination destination = leg.getDestination();
                IRouteWaypoint waypoint = destination.getWaypoint();

                RouteItem routeItem = routeItemLookup == null ? null : routeItemLookup.lookupRouteItem(waypoint, leg.getDestination().getLocation());

                if (routeItem != null) {
                    routeItems.add(routeItem);
                    // The marker is added and reported here, so addWormHoleMarkers, which skips
                    // the point-inside type, does not add a second one for this item.
                    Marker marker = addMarkerSecondary(routeItem.title, destination.getLocation(), mPinNotSelected);
                    routeMarkers.add(marker);
                    mMapListener.onMarkerAdd(routeItem.title, marker);
                    routeItemTitleToTypeMap.put(routeItem.title, RouteItem.TYPE_POINT_INSIDE_ITEM);
                }
            }
        }

        // Appending the end item last keeps it outside the index range that addWormHoleMarkers
        // walks.
        routeItems.add(endItem);
        routeItemTitleToTypeMap.put(endPointTitle, RouteItem.TYPE_END);
        // insert wormholes, endpoints, startpoints
        addWormHoleMarkers();
        
        // Start and end markers are reported after every other route marker has been added and
        // reported.
        mMapListener.onMarkerAdd(routeStartPointTitle, startMarker);
        mMapListener.onMarkerAdd(endPointTitle, endMarker);
    }

    /**
     * Adds 50 red markers at random points in every zone of the current venue, for example 150
     * markers for three zones, all in one call.
     */
    public List<Marker> addRandomMarkersMultiZones() {
        List<MarkerOptions> points = new ArrayList<>();
        final Venue currentVenue = getMap().getCurrentVenue();
        for (Zone zone : currentVenue.getZones()) {
            for (int i = 0; i < 50; i++) {
                points.add(getMarkerOptions(randomPoint(zone), zone.getUUID()));
            }
        }
        return getMap().addMarkers(points, null, PIMap.AddMarkerAnimation.NONE);
    }

    /**
     * Draws the route overlay with the given style, or the default, and gives ground-transport
     * legs their own style. onRouteLoaded fires from the draw callback. The start and end
     * waypoints are recorded only when addRoute does not throw, so hasEnoughInfoToRoute stays
     * unchanged on error.
     */
    public void addRouteUI(final Route route, MapRouteStyle mapRouteStyle) {
        try {
            RouteOverlayOptions options = new RouteOverlayOptions(route);
            if (mapRouteStyle != null) {
                options.setMapRouteStyle(mapRouteStyle);
            } else {
                options.setMapRouteStyle(getDefaultMapRouteStyle());
            }
            MapRouteStyle transportStyle = getGroundTransportMapRouteStyle();
            options.setRouteLegStyleTransportType(transportStyle, RouteDirection.TransportType.BOAT);
            options.setRouteLegStyleTransportType(transportStyle, RouteDirection.TransportType.PERSONALCAR);
            options.setRouteLegStyleTransportType(transportStyle, RouteDirection.TransportType.TRAIN);
            options.setRouteLegStyleTransportType(transportStyle, RouteDirection.TransportType.TRAM);
            options.setRouteLegStyleTransportType(transportStyle, RouteDirection.TransportType.SHUTTLEBUS);

            mMap.addRoute(options, PIMap.AddRouteAnimation.NONE, new RouteCallBack() {
                @Override
                public void onPostRouteDraw(RouteOverlay routeOverlay) {
                    if (mRouteListener != null) {
                        mRouteListener.onRouteLoaded(route);
                    }

                }
            }
            );

            // Recording both waypoints here makes hasEnoughInfoToRoute true for any route whose
            // start and end waypoints are non-null.
            setStartPoint(route.getStartWaypoint());
            setEndPoint(route.getEndWaypoint());
        } catch (PIMapError error) {
            if (mRouteListener != null) {
                mRouteListener.onRouteError(error);
            }
            error.printStackTrace();
        }
    }


    /**
     * Drops one red marker at a random point in the current zone; returns null when no zone is
     * shown.
     */
    public Marker addSingleRandomMarker() {
        if (getMap().getCurrentZone() != null) {

            PointF randomPoint = randomPoint(getMap().getCurrentZone());
            return getMap().addMarker(getMarkerOptions(randomPoint, getMap().getCurrentZone().getUUID()), null, PIMap.AddMarkerAnimation.DROP);
        } else {
            return null;
        }
    }


    /**
     * Converts the device location to the current zone's coordinates. It animates to that point at
     * full zoom (1.0) and zero tilt only when the point lies inside the camera bounds, and shows a
     * short toast otherwise. It does nothing without a current zone or bounds.
     */
    public void centerOnMyLocation(Location my_location) {
        if(mMap.getCurrentZone() == null) {
            return;
        }
        PILocation location = mMap.getCurrentZone().getXYOfLatLon(my_location.getLatitude(), my_location.getLongitude());
        RectF bounds = mMap.getCameraBounds();

        if (bounds == null) {
            return;
        }

        if (bounds.contains(location.x, location.y)) {
            Zone currentZone = mMap.getCurrentZone();
            final PILocation zoneXY = currentZone.getXYOfLatLon(my_location.getLatitude(), my_location.getLongitude());
            final CameraPosition zoomToCameraPosition = getZoomToCameraPosition(zoneXY, 0f, 1.0f);
            mMap.animateCamera(zoomToCameraPosition,
                    null, CameraAnimation.None, 0);
        } else {
            Toast.makeText(mContext, "Not close enough to the venue", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the location in current-zone coordinates, clamped into the camera bounds: with left
     * 0 and right 100, an x of 120 becomes 100 and an x of −5 becomes 0. It returns null when
     * there is no zone, location or bounds.
     */
    public PILocation clampedMapLocation(Location location) {
        final Zone zone = mMap.getCurrentZone();
        if (zone == null || location == null) {
            return null;
        }
        PILocation zoneLocation = zone.getXYOfLatLon(location.getLatitude(), location.getLongitude());
        if(zoneLocation != null) {
            RectF bounds = mMap.getCameraBounds();
            if (zoneLocation == null || bounds == null) {
                return null;
            }

            // Clamping writes into the PILocation returned by getXYOfLatLon, which is then
            // returned.
            zoneLocation.x = Math.min(Math.max(bounds.left, zoneLocation.x), bounds.right);
            zoneLocation.y = Math.min(Math.max(bounds.top, zoneLocation.y), bounds.bottom);
            return zoneLocation;
        }
        return null;
    }

    public LoadingState getLoadingState() {
        return loadingState;
    }

    /**
     * Map Initializer Callback
     */
    private MapInitializerCallback mMapInitializerCallback = new MapInitializerCallback() {
        @Override
        public CameraPosition initWithCameraPosition(Venue venue) {
            return CameraPosition.createWith(venue.getDefaultZone(), true).tilt(mMapTilt).build();
        }

        @Override
        public void initWithUiSettings(UiSettings uiSettings) {
            uiSettings.setRotateGestureToRotateEnabled(true); // allow rotate
            uiSettings.setVerticalDragToTiltEnabled(true);
        }

        @Override
        public void onCameraSet(Venue venue) {
            // LOADED is set only once the first camera is in place. Zone names are filled before
            // the listener hears onMapLoaded, so route titles built from that callback can find
            // them.
            loadingState = LoadingState.LOADED;
            final List<Zone> zones = venue.getZones();
            for (Zone zone : zones) {
                zoneIdToNameMap.put(zone.getUUID(), zone.getName());
            }

            if (mMapListener != null) {
                // The venue UUID is stored only inside this check, so the marker-option builders
                // see it only when a map listener was given.
                mVenueUUID = venue.getUUID();
                mMapListener.onMapLoaded(venue);
            }
        }
    };

    /**
     * Adapter for venue callback, forwards the venue load callbacks to the map listener.
     */
    private VenueLoadCallbackAdapter mVenueLoadCallbackAdapter = new VenueLoadCallbackAdapter() {
        @Override
        public void onPlacesLoaded(List<Place> placeList) {
            if (mMapListener != null) {
                mMapListener.onPlacesLoaded(placeList);
            }
        }

        @Override
        public void onPlacesLoadedError(Exception exception) {
            if (mMapListener != null) {
                mMapListener.onPlacesLoadedError(exception);
            }
        }

        @Override
        public void onVenueLoadError(String errorMessage, Exception exception) {
            loadingState = LoadingState.FAILED;
            if (mMapListener != null) {
                mMapListener.onError(errorMessage, exception);
            }
        }

        @Override
        public void onVenueLoaded(Venue loadedVenue) {
            // getZone and the zone-switching camera methods depend on this list.
            mZones = loadedVenue.getZones();
        }

        @Override
        public void onVenueUpdated(Venue updatedVenue) {
        }
    };

    public MapView getMap() {
        return mMap;
    }

    /**
     * Copies the location's map point into a new PointF and builds options for the current venue
     * and the location's zone, anchored at the drawable's centre.
     */
    public MarkerOptions getMarkerOption(PILocation piLocation, int drawable) {

        PointF mapPoint = new PointF(piLocation.getMapPoint().x, piLocation.getMapPoint().y);

        MarkerOptions options = getDrawableMarkerOptions(mapPoint, piLocation.zone);
        options.markerDrawable(drawable, MarkerOptions.AnchorPoint.CENTER);
        return options;
    }

    /**
     * Returns the field itself, which is null before the first route build and empty after an
     * early return.
     */
    public List<RouteItem> getRouteItems() {
        return routeItems;
    }

    public String getRouteStartPointTitle() {
        return routeStartPointTitle;
    }

    /**
     * Starts from the current camera and sets the current zone, so the point must be in that
     * zone's coordinates.
     */
    public CameraPosition getZoomToCameraPosition(PILocation location, float tilt, float zoomPercent) {
        return new CameraPosition.Builder(mMap.getCameraPosition())
                .zone(mMap.getCurrentZone())
                .pointInZone(new PointF(location.x, location.y))
                .zoomPercent(zoomPercent)
                .tilt(tilt)
                .build();
    }

    /**
     * True once both waypoints are set, either directly or by a successful addRouteUI.
     */
    public boolean hasEnoughInfoToRoute() {
        return mStartPoint != null && mEndPoint != null;
    }

    public void hideZoneSelector() {
        mMap.hideZoneSelector(false);
    }

    /**
     * True only when the target zone is known, differs from the current zone and the zone reports
     * itself as geospatially similar; the same zone or an unknown id gives false.
     */
    public boolean isGeospatiallySimilar(String zoneId) {
        Zone currentZone = mMap.getCurrentZone();
        Zone newZone = getZone(zoneId);
        if (zoneId != null && currentZone != null && newZone != null && !currentZone.getUUID().equals(zoneId)) {
            return currentZone.isGeospatiallySimilar(newZone);
        }
        return false;
    }

    /**
     * Depends only on whether a map was passed to the constructor, not on the loading state.
     */
    public boolean isMapInitialized() {
        return mMap != null;
    }

    public boolean isRouteAdded() {
        return mMap != null && mMap.isRouteAdded();
    }

    /**
     * Loads without animation, so only the one venue callback is passed.
     */
    public void loadVenue(Context context, LifecycleOwner lifecycleOwner, String linkId) {
        loadVenue(context, lifecycleOwner, linkId, false);
    }

    /**
     * Toggles the zone selector when the current venue has more than one zone, and only logs
     * otherwise.
     */
    public void onZoneSelectorClick() {

        if (getMap() != null) {

            if (getMap().getCurrentVenue().getZones().size() > 1) {
                if (getMap().getZoneSelectorVisible()) {
                    getMap().hideZoneSelector(false);
                } else {
                    getMap().showZoneSelector(null, false);
                }
            } else {
                Log.i(MapController.class.getCanonicalName(),
                        "More than one zone required, in order to use the zone selector. ");
            }
        } else {
            Log.i(MapController.class.getCanonicalName(),
                    "Map Not yet initialized.");
        }
    }

    /**
     * Removes the overlay, then the tracked route markers and the title map; routeItems is left
     * unchanged.
     */
    public void removeRoute() {
        if (mMap != null) {
            mMap.removeRoute();
        }

        removeRouteMarkers();
    }

    /**
     * After this the title map is empty, so setMarkerSelected leaves every drawable as it is until
     * markers are built again.
     */
    public void removeRouteMarkers() {
        for (Marker m : routeMarkers) {
            m.remove();
        }
        routeMarkers.clear();
        if (routeItemTitleToTypeMap != null) {
            routeItemTitleToTypeMap.clear();
        }

    }

    /**
     * Moves the camera to fit the given zone at mMapTilt, with or without the zone-selector
     * animation. For an unknown zone it logs and returns without calling cameraCallback.
     */
    public void setCameraToZone(String zoneId, boolean withZoneSelector,
                                                             final CameraCallback cameraCallback) {

        Zone newZone = getZone(zoneId);
        if (newZone == null) {
            Log.d(LOG_TAG, "Could not find zone: " + zoneId);
            return;
        }

        CameraPosition cameraPosition = CameraPosition.createWith(newZone, true)
                .tilt(mMapTilt)
                .build();


        MapAnalyticData analyticData = new MapAnalyticData.Builder().custData("Reset Zone").referrer("MapController").build();
        if (withZoneSelector) {
            mMap.animateCameraWithZoneSelector(cameraPosition,
                    analyticData,
                    cameraCallback);
        } else {
            mMap.animateCamera(cameraPosition,
                    analyticData,
                    cameraCallback);
        }
    }

    /**
     * Read by hasEnoughInfoToRoute.
     */
    public void setEndPoint(IRouteWaypoint endPoint) {
        mEndPoint = endPoint;
    }

    public void setMapTilt(float tilt) {
        mMapTilt = tilt;
    }

    /**
     * First gives the previously selected marker back its unselected drawable, then gives the new
     * marker its selected drawable, both chosen by the type stored for each title. It can then
     * animate the camera to the marker at zoom 3.0. The title map is read without a null check, so
     * addMarkersForRouteWaypoints must have run first.
     */
    public void setMarkerSelected(Marker marker, boolean animate, CameraCallback callback) {

        if (mMap == null) {
            return;
        }

        if (marker == null) {
            return;
        }
        String markerZoneId = marker.getLocation().zone;

        Log.i(LOG_TAG, "Marker zID: " + markerZoneId + "this.mMap.getCurrentZone().getUUID(): " + this.mMap.getCurrentZone().getUUID());
        // A marker whose title has no stored type keeps its current drawable.
        if (currentlySelectedMarker != null && routeItemTitleToTypeMap.get(currentlySelectedMarker.getTitle()) != null) {
            switch (routeItemTitleToTypeMap.get(currentlySelectedMarker.getTitle())) {
                case RouteItem.TYPE_END:
                    // TYPE_END uses the same drawable whether selected or not.
                    currentlySelectedMarker.markerDrawable(mEndSelected, MarkerOptions.AnchorPoint.CENTER_BOTTOM).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_START:
                    currentlySelectedMarker.markerDrawable(mStartNotSelected, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT:
                    currentlySelectedMarker.markerDrawable(mTransportWormHole, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_SECURITY:
                    currentlySelectedMarker.markerDrawable(mSecurityWormHole, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE:
                    currentlySelectedMarker.markerDrawable(mZoneChangeWormHole, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_POINT_INSIDE_ITEM:
                    currentlySelectedMarker.markerDrawable(mPinNotSelected, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
            }
        }
        // The new marker becomes current even when its title has no stored type, so the next call
        // tries to revert it.
        currentlySelectedMarker = marker;
        if (routeItemTitleToTypeMap.get(marker.getTitle()) != null) {
            switch (routeItemTitleToTypeMap.get(marker.getTitle())) {
                case RouteItem.TYPE_END:
                    currentlySelectedMarker.markerDrawable(mEndSelected, MarkerOptions.AnchorPoint.CENTER_BOTTOM).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_START:
                    currentlySelectedMarker.markerDrawable(mStartSelected, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_WORM_HOLE_GROUND_TRANSPORT:
                    currentlySelectedMarker.markerDrawable(mTransportWormHoleSelected, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_SECURITY:
                    currentlySelectedMarker.markerDrawable(mSecurityWormHoleSelected, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_WORM_HOLE_ZONE_CHANGE:
                    currentlySelectedMarker.markerDrawable(mZoneChangeWormHoleSelected, MarkerOptions.AnchorPoint.CENTER).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
                case RouteItem.TYPE_POINT_INSIDE_ITEM:
                    // The selected point-inside pin is anchored at centre-bottom, while its
                    // unselected form is centred.
                    currentlySelectedMarker.markerDrawable(mPinSelected, MarkerOptions.AnchorPoint.CENTER_BOTTOM).update(PIMap.UpdateMarkerAnimation.NONE);
                    break;
            }
        }

        if (animate) {
            CameraPosition oldPosition = mMap.getCameraPosition();
            PILocation markerLocation = marker.getLocation();
            final CameraPosition position;
            // In the same zone only the point and zoom change; across zones the zone changes too.
            // An unknown target zone returns without animating, although the drawables are already
            // updated.
            if (markerZoneId.equals(oldPosition.zone.getUUID())) {
                // same zone.
                position = new CameraPosition.Builder(mMap.getCameraPosition()).pointInZone(new PointF(markerLocation.x, markerLocation.y)).zoomPercent(3.0f).build();
            } else {
                // crossing zones.
                Zone newZone = getZone(markerLocation.zone);
                if (newZone != null) {
                    position = new CameraPosition.Builder(mMap.getCameraPosition()).zone(newZone).pointInZone(new PointF(markerLocation.x, markerLocation.y)).zoomPercent(3.0f).build();
                } else {
                    return;
                }
            }
            if (position != null) {
                mMap.animateCameraWithZoneSelector(position, callback);
            }
        }
    }

    /**
     * Only forgets the marker; it keeps its selected drawable and the next setMarkerSelected will
     * not revert it.
     */
    public void setMarkerUnselected() {
        currentlySelectedMarker = null;
    }

    public void setStartPoint(IRouteWaypoint startPoint) {
        mStartPoint = startPoint;
    }

    /**
     * Opens the selector on the current zone with animation.
     */
    public void showZoneSelector() {
        mMap.showZoneSelector(mMap.getCurrentZone(), true);
    }
    /**
     * Sends the heading to the map without naming a provider.
     */
    public void updateBearing(float newBearing) {
        if (mMap != null) {
            mMap.setClientProvidedUserHeading(newBearing);
        }
    }
    /**
     * Shows one dot for each location provider, and only when the map has a camera. Each fix is
     * converted to coordinates in the current zone. A provider's first fix adds its dot and later
     * fixes move it. Each fix also sets that provider's accuracy range and heading.
     */
    public void updateBlueDot(Location blueDot) {
        if (mMap != null && mMap.hasCamera()) {
            // A null fix removes the default dot and every provider's dot, and clears the provider
            // flags so that each provider's next fix adds its dot again.
            if (blueDot == null) {
                mMap.removeBlueDot();
                for (String key : mAddedBlueDots.keySet()) {
                    mMap.removeBlueDot(key);
                }
                mAddedBlueDots.clear();
                return;
            }

            // Resets the location added when moving zones.
            if (mPreviousBlueDotZone != null && !mPreviousBlueDotZone.getUUID().equals(mMap.getCurrentZone().getUUID())) {
                mMap.removeBlueDot();
                for (String key : mAddedBlueDots.keySet()) {
                    mMap.removeBlueDot(key);
                }

                mAddedBlueDots.clear();
            }

            final String providerName = blueDot.getProvider();
            // A new provider starts flagged false, so the add branch below runs for it.
            if (!mAddedBlueDots.containsKey(providerName)) {
                mAddedBlueDots.put(providerName, false);
            }
            mPreviousBlueDotZone = mMap.getCurrentZone();
            PILocation result = mPreviousBlueDotZone.getXYOfLatLon(blueDot.getLatitude(), blueDot.getLongitude());
            result.setLocationProvider(providerName);

            LogUtils.logV(MapController.class.getSimpleName(), "Converted xy: " + result.x + "," + result.y);

            // First location for this provider adds the dot, later ones move it.
            if (!mAddedBlueDots.get(providerName)) {
                mMap.addBlueDot(mPIContext, result);
                mAddedBlueDots.put(providerName, true);
            } else {
                mMap.moveBlueDot(mPIContext, result);
            }

            // Location accuracy becomes the dot's range and location bearing becomes that
            // provider's heading.
            mMap.setBlueDotRange(providerName, blueDot.getAccuracy());
            mMap.setClientProvidedUserHeading(providerName, blueDot.getBearing());
        }
    }
    /**
     * Zooms to a location with the given tilt and zoom. When the location has no zone, there is no
     * current zone, or both zones match, it animates directly. Otherwise it first moves to the
     * target zone, using the zone-selector animation unless the zones are geospatially similar,
     * and zooms once that move reports onCameraSet.
     */
    public void zoomToLocation(final PILocation location, float tilt, final CameraCallback callback,
                                                                 final float zoomPercent) {
        CameraPosition oldPosition = mMap.getCameraPosition();
        Zone currentZone = mMap.getCurrentZone();

        if (location.zone == null || currentZone == null || currentZone.getUUID().equals(location.zone)) {
            // same zone
           CameraPosition position = getZoomToCameraPosition(location, tilt, zoomPercent);
            mMap.animateCamera(position, callback);
        } else {
            Zone newZone = getZone(location.zone);

            boolean geospatiallySimilar = currentZone.isGeospatiallySimilar(newZone);
            // zooms to the location once the zone change is done
            final CameraCallback newCallbackWithoutZoneSelector = new CameraCallback() {
                @Override
                public void onCameraSet(Venue venue) {
                    final CameraPosition position = getZoomToCameraPosition(location, tilt, zoomPercent);
                    mMap.animateCamera(position, callback);
                }
            };

            setCameraToZone(location.zone, !geospatiallySimilar, newCallbackWithoutZoneSelector);
        }
    }

    /**
     * Linear blend: x1 = 10, x2 = 30 and progress 0.5 give 10 + 0.5 × 20 = 20.
     */
    private static float lerp(float x1, float progress, float x2) {
        return x1 + progress * (x2 - x1);
    }

    /**
     * Sets LOADING and notifies the listener before asking the map to load, so onPreMapLoad always
     * comes before any load callback.
     */
    public void loadVenue(Context context, LifecycleOwner lifecycleOwner, String linkId, boolean animate) {
        loadingState = LoadingState.LOADING;
        if(mMapListener != null) {
            mMapListener.onPreMapLoad();
        }

        MapAnalyticData analyticData = new MapAnalyticData.Builder().custData("Venue loaded").referrer("MapController").build();
        mMap.loadVenue(context, mPIContext, lifecycleOwner, linkId, mVenueLoadCallbackAdapter,
                animate ? mVenueLoadCallbackAdapter: null, animate, mMapInitializerCallback, analyticData);
    }

    /**
     * Zooms to a location and keeps the current tilt. In the same zone it animates directly. For
     * geospatially similar zones it zooms in the current zone and, 300 ms after that animation
     * ends, moves the camera to the target zone at the same point. For other zones it fits the
     * whole target zone with the zone-selector animation and ignores the point and zoom.
     */
    public void zoomToLocation(PILocation location, float zoomPercent) {
        final CameraPosition oldPosition = mMap.getCameraPosition();
        final Zone currentZone = mMap.getCurrentZone();

        if (location.zone == null || currentZone == null || currentZone.getUUID().equals(location.zone)) {
            // same zone
            final CameraPosition position = getZoomToCameraPosition(location, oldPosition.tilt, zoomPercent);
            mMap.animateCamera(position, null);
        } else {
            Zone newZone = getZone(location.zone);

            if (currentZone.isGeospatiallySimilar(newZone)) {
                CameraPosition position = getZoomToCameraPosition(location, oldPosition.tilt, zoomPercent);
                mMap.animateCamera(position, (venue) -> {
                    // Switch to the target zone shortly after the zoom animation
                    new Handler().postDelayed(() -> {
                        final CameraPosition zonePosition = new CameraPosition.Builder(mMap.getCameraPosition())
                                .zone(newZone)
                                .fitToScreen(mMap.getCameraPosition().fitToScreen)
                                .build();
                        mMap.moveCamera(zonePosition, null);
                    }, 300);
                });
            } else {
                CameraPosition cameraPosition = CameraPosition.createWith(newZone, true).build();
                mMap.animateCameraWithZoneSelector(cameraPosition, null);
            }
        }
    }
}
