/*
 * Tests route and beacon drawing on RouteableMapView, and route markers, camera moves and the
 * location dot in MapController. The stub server provides venue, POI and route data. Recorder
 * turns listener callbacks into strings and keeps added markers by name. loadAirport lays a
 * MapView out at 600 by 400, loads venue-airport through the controller and waits for the preload,
 * load and places events. It then clears those events so each test checks only what it caused
 * itself. Marker icons are compared by the resource id their drawable was created from.
 */
package com.torreria.android.piinternallibs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PointF;
import android.location.Location;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.torreria.PIContext;
import com.torreria.PIMapDataType;
import com.torreria.android.piinternallibs.R;
import com.torreria.android.piinternallibs.data.Place;
import com.torreria.android.piinternallibs.data.route.RouteItem;
import com.torreria.android.piinternallibs.sync.RouteLoader;
import com.torreria.location.poi.BeaconPointOfInterest;
import com.torreria.location.poi.PIPointOfInterest;
import com.torreria.maps.MapView;
import com.torreria.maps.Marker;
import com.torreria.maps.PILocation;
import com.torreria.maps.PIMapError;
import com.torreria.maps.Polyline;
import com.torreria.maps.Venue;
import com.torreria.maps.Zone;
import com.torreria.maps.model.CameraPosition;
import com.torreria.nav.Route;
import com.torreria.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Route markers (MapController) and RouteableMapView, on the map stand-in and the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteMapTest {

    /**
     * Zone selection, zone change and places-error callbacks are ignored; all other callbacks
     * become entries in events.
     */
    static class Recorder implements IMapListener, IRouteListener {
        final List<String> events = new ArrayList<>();
        /**
         * Markers are kept by name, so a later marker with the same name replaces the earlier one.
         */
        final Map<String, Marker> markers = new HashMap<>();

        @Override public void onMapLoaded(Venue venue) { events.add("loaded " + venue.getUUID()); }
        @Override public void onNewZoneSelected(Zone zone) { }
        @Override public void onPreMapLoad() { events.add("preload"); }
        @Override public void onError(String message, Exception exception) { events.add("error"); }
        @Override public void onZoneChange(Zone zone) { }
        @Override public void onMarkerAdd(String markerName, Marker addedMarker) {
            events.add("marker " + markerName);
            markers.put(markerName, addedMarker);
        }
        @Override public void onPlacesLoaded(List<com.torreria.maps.Place> places) { events.add("places " + places.size()); }
        @Override public void onPlacesLoadedError(Exception exception) { }
        @Override public void onBeforeRouteMarkerLoad() { events.add("before markers"); }
        @Override public void onRouteLoaded(Route route) { events.add("route loaded"); }
        @Override public void onRouteError(PIMapError error) { events.add("route error"); }
    }

    private StubServer server;
    private Application app;
    private PIContext piContext;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        app = RuntimeEnvironment.getApplication();
        piContext = new PIContext.Builder().baseURL(server.baseUrl()).apiKey("test-key").build();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a position in venue-airport from zone-relative x and y, without latitude or
     * longitude.
     */
    private static PILocation at(String zone, float x, float y) {
        return new PILocation.Builder().venue("venue-airport").zone(zone).x(x).y(y).build();
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Sets only latitude and longitude; time and accuracy keep their defaults.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** A 600 x 400 pixel map with the airport loaded: Arrivals (1200 x 800 units) fits it exactly. */
    private MapController loadAirport(Recorder recorder, MapView map) throws InterruptedException {
        // The view is laid out before the controller is created, so the map has its 600 by 400
        // size when the venue loads.
        map.layout(0, 0, 600, 400);
        MapController controller = new MapController(app, piContext, recorder, recorder, map);
        // A fully set-up activity is passed for both of the first two loadVenue arguments.
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        controller.loadVenue(owner, owner, "venue-airport", true);
        // Waits about 5 s at most, until at least the three expected load events have been
        // recorded.
        for (int i = 0; i < 500 && recorder.events.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("preload", "loaded venue-airport", "places 4"), recorder.events);
        recorder.events.clear();
        return controller;
    }

    private static int drawableOf(Marker marker) {
        // Reads back the resource id the marker's drawable was inflated from, so icons are
        // compared as resource ids.
        return shadowOf(marker.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void waypointsMakeTheRoutePolylineAndTheActiveRouteGrowsPointByPoint() {
        // Each invalidate() call stores a copy of the first polyline's points, or null when there
        // is none. Copying keeps later route changes from altering earlier snapshots.
        List<List<PILocation>> shown = new ArrayList<>(); // the route's points at each redraw
        RouteableMapView map = new RouteableMapView(app, null) {
            @Override public void invalidate() {
                super.invalidate();
                List<Polyline> lines = getPolylines();
                shown.add(lines.isEmpty() ? null : new ArrayList<>(lines.get(0).getPoints()));
            }
        };
        PILocation a = at("zone-apt-arrivals", 100, 100);
        PILocation b = at("zone-apt-arrivals", 500, 300);
        PILocation c = at("zone-apt-arrivals", 900, 700);

        map.addWayPoint(a);
        map.addWayPoint(b);
        // Waypoint markers are titled by their index.
        assertEquals(Arrays.asList("M-0", "M-1"), titles(map.getMarkers()));
        // The newest waypoint marker uses the red dot icon.
        assertEquals(R.drawable.ic_red_dot, drawableOf(map.getMarkers().get(1)));
        map.drawRoute();
        assertEquals(Arrays.asList(a, b), map.getPolylines().get(0).getPoints());
        // drawRoute() redraws the view, and the last redraw showed the two waypoints.
        assertEquals(Arrays.asList(a, b), shown.get(shown.size() - 1));

        map.updateRoute(c);
        map.updateRoute(a);
        // The active route is a second polyline, built from the updateRoute points in call order.
        assertEquals(Arrays.asList(c, a), map.getPolylines().get(1).getPoints());

        map.clearWayPoints();
        map.clearRoute();
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
        map.updateRoute(b);
        // After clearing, the next updateRoute starts a fresh single-point polyline at index 0.
        assertEquals(Collections.singletonList(b), map.getPolylines().get(0).getPoints());
    }

    @Test
    public void beaconsFromTheWebServiceAreShownAndTheSensedOnesHighlighted() throws Exception {
        List<BeaconPointOfInterest> beacons = new ArrayList<>();
        // Fetches the venue's beacon POIs synchronously from the web service; the Beacon type
        // filter is why each result can be cast.
        for (PIPointOfInterest poi : piContext.getWebservice(app).getPOIsInVenue().venueId("venue-airport")
                .type("Beacon").build(app).execute()) {
            beacons.add((BeaconPointOfInterest) poi);
        }
        RouteableMapView map = new RouteableMapView(app, null);
        map.addBeacons(beacons);
        List<Marker> markers = map.getMarkers();
        assertEquals(Arrays.asList("B", "B", "B"), titles(markers));
        // Beacon markers keep each beacon's zone, so the second one lies in Departures.
        assertEquals("zone-apt-departures", markers.get(1).getLocation().zone);

        // Beacons are highlighted by key as strings; only the marker for 102 switches to the
        // sensed icon.
        map.highlightBeacons(Arrays.asList("102"));
        assertEquals(R.drawable.ic_beacon, drawableOf(markers.get(0)));
        assertEquals(R.drawable.ic_beacon_sensed, drawableOf(markers.get(1)));
        // An empty list puts every beacon back to the plain icon.
        map.highlightBeacons(Collections.emptyList());
        assertEquals(R.drawable.ic_beacon, drawableOf(markers.get(1)));

        map.clearBeaconMarkers();
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void routeMarkersGetTheirItemsTitlesAndSelectionDrawables() throws Exception {
        Recorder recorder = new Recorder();
        MapView map = new MapView(app);
        MapController controller = loadAirport(recorder, map);
        Place baggage = new Place.Builder().id("place-apt-baggage-2").type(PIMapDataType.place).build();
        Place coffee = new Place.Builder().id("place-apt-coffee").title("Harbor Coffee Bar").type(PIMapDataType.place).build();
        // loadInBackground runs synchronously on the test thread, so the route is ready on the
        // next line.
        Route route = new RouteLoader(app, piContext, "venue-airport", baggage, coffee).loadInBackground();

        controller.addMarkersForRouteWaypoints(map.getCurrentVenue(), route,
                (waypoint, location) -> waypoint == coffee ? new RouteItem("Coffee stop", location, 6, null) : null);
        List<String> items = new ArrayList<>();
        for (RouteItem item : controller.getRouteItems()) {
            items.add(item.title + " " + item.type + " " + item.location.zone);
        }
        // Items follow the route in order: start, the escalator pair at the zone change, the
        // custom stop, then an arrival item named after the coffee place's title. The baggage
        // place has no title, so the start item falls back to "Start of route".
        assertEquals(Arrays.asList("Start of route 2 zone-apt-arrivals", "Escalator from Arrivals 0 zone-apt-arrivals",
                "Escalator to Departures 0 zone-apt-departures", "Coffee stop 6 zone-apt-departures",
                "Arrive at Harbor Coffee Bar 6 zone-apt-departures"), items);
        // Markers are added in a different order from the items: custom markers, then zone
        // changes, then the start and end markers.
        assertEquals(Arrays.asList("before markers", "marker Coffee stop", "marker Escalator from Arrivals",
                "marker Escalator to Departures", "marker Start of route", "marker End of route"), recorder.events);
        Marker start = recorder.markers.get("Start of route");
        Marker escalatorTo = recorder.markers.get("Escalator to Departures");
        assertEquals(R.drawable.ic_starting_icon_unselected, drawableOf(start));
        assertEquals(R.drawable.ic_destination_route, drawableOf(recorder.markers.get("End of route")));
        assertEquals(R.drawable.ic_pin_unselected, drawableOf(recorder.markers.get("Coffee stop")));
        assertEquals(R.drawable.ic_change_zone_unselected, drawableOf(escalatorTo));

        // Selecting a marker in another zone takes the camera there; the previous one is unselected.
        List<Venue> cameraSet = new ArrayList<>();
        // Selecting a marker in another zone switches the map to that zone at zoom 3 and calls the
        // camera callback once.
        controller.setMarkerSelected(escalatorTo, true, cameraSet::add);
        assertEquals(R.drawable.ic_change_zone_selected, drawableOf(escalatorTo));
        assertEquals("zone-apt-departures", map.getCurrentZone().getUUID());
        assertEquals(3f, map.getCameraPosition().getZoomPercent(), 0f);
        assertEquals(1, cameraSet.size());
        // A null callback is accepted. Selecting the start marker puts the previously selected
        // marker back to its unselected icon.
        controller.setMarkerSelected(start, false, null);
        assertEquals(R.drawable.ic_change_zone_unselected, drawableOf(escalatorTo));
        assertEquals(R.drawable.ic_starting_icon_selected, drawableOf(start));

        recorder.events.clear();
        controller.addRouteUI(route, null);
        assertTrue(controller.hasEnoughInfoToRoute());
        Route mallRoute = new RouteLoader(app, piContext, "venue-mall", new Place.Builder().id("place-mall-shoes")
                .type(PIMapDataType.place).build()).loadInBackground();
        controller.addRouteUI(mallRoute, null);
        // The airport route reports route loaded; the route loaded for venue-mall with a single
        // place reports route error.
        assertEquals(Arrays.asList("route loaded", "route error"), recorder.events);

        // Coffee to Gate B4 takes the train: the arrival item names the new zone with "to".
        Place gate = new Place.Builder().id("place-apt-gate-b4").type(PIMapDataType.place).build();
        // With a null factory, only the controller's own items are made.
        controller.addMarkersForRouteWaypoints(map.getCurrentVenue(),
                new RouteLoader(app, piContext, "venue-airport", coffee, gate).loadInBackground(), null);
        assertEquals("Train from Departures", controller.getRouteItems().get(1).title);
        assertEquals("Train to Concourse B", controller.getRouteItems().get(2).title);
    }

    @Test
    public void theCameraFollowsLocationsAcrossZonesAndToTheUsersFix() throws Exception {
        MapView map = new MapView(app);
        MapController controller = loadAirport(new Recorder(), map);

        // Outside the zone's east edge: clamped into the camera's bounds, and not centered on.
        assertEquals(1200f, controller.clampedMapLocation(fix(45.199, -122.940)).x, 0.01f);
        controller.centerOnMyLocation(fix(45.199, -122.940));
        assertEquals("Not close enough to the venue", ShadowToast.getTextOfLatestToast());
        // Because the fix was too far away, the camera stays at 600,400, the middle of the 1200 by
        // 800 zone.
        assertEquals(new PointF(600f, 400f), map.getCameraPosition().pointInZone);
        controller.centerOnMyLocation(fix(45.199, -122.951));
        // A fix inside the zone moves the camera onto it, at 450,600 in zone units.
        assertEquals(new PointF(450f, 600f), map.getCameraPosition().pointInZone);

        // Departures lies on Arrivals: zoom in place, then swap zones 300 ms later.
        controller.zoomToLocation(at("zone-apt-departures", 900, 300), 2f);
        CameraPosition zoomed = map.getCameraPosition();
        assertEquals("zone-apt-arrivals", zoomed.zone.getUUID());
        assertEquals(new PointF(900f, 300f), zoomed.pointInZone);
        // The zone switch is posted with a 300 ms delay, so the main looper must advance that far
        // before Departures is current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("zone-apt-departures", map.getCurrentZone().getUUID());
        assertEquals(2f, map.getCameraPosition().getZoomPercent(), 0f);

        // Concourse B is elsewhere: the whole zone.
        controller.zoomToLocation(at("zone-apt-concourse-b", 200, 200), 2f);
        assertEquals("zone-apt-concourse-b", map.getCurrentZone().getUUID());
        // The camera shows the middle of the zone instead of the requested point.
        assertEquals(new PointF(600f, 300f), map.getCameraPosition().pointInZone);

        // A null fix removes the dot; the provider's next fix draws it again.
        controller.updateBlueDot(fix(45.2045, -122.950));
        controller.updateBlueDot(null);
        controller.updateBlueDot(fix(45.2045, -122.950));
        // Blue dots are kept per provider name, and the dot drawn after the null update sits at x
        // 600.
        assertEquals(600f, map.getBlueDot("gps").location.x, 0.01f);
    }
}
