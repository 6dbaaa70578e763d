/*
 * Runs PIMapFragment in a host activity against a StubServer that serves venue data, and follows
 * one venue load through location fixes, a long press, zone changes, a vertical offset and the
 * activity lifecycle. The host implements IMapListener and IRouteListener and logs preload, load,
 * error and zone events as strings in order, so tests compare whole sequences. Venue loading
 * finishes off the main thread, so await polls a condition while idling the main looper. show sets
 * up a host, copies the arguments from newInstance onto the given fragment so a subclass can be
 * used, and keeps the controller for later pause and resume.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;

import com.torreria.PIContext;
import com.torreria.android.piinternallibs.map.IMapListener;
import com.torreria.android.piinternallibs.map.IRouteListener;
import com.torreria.android.piinternallibs.map.MapController;
import com.torreria.maps.MapView;
import com.torreria.maps.Marker;
import com.torreria.maps.PIMapError;
import com.torreria.maps.Place;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** PIMapFragment in a host app, on the map stand-in, with the venue from the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PIMapFragmentTest {

    /**
     * Only the callbacks the tests check add entries; each names the event and the venue or zone
     * UUID, so one list comparison checks both order and identity.
     */
    public static class MapHost extends FragmentActivity implements IMapListener, IRouteListener {
        final List<String> events = new ArrayList<>();

        @Override public void onMapLoaded(Venue venue) { events.add("loaded " + venue.getUUID()); }
        @Override public void onNewZoneSelected(Zone zone) { }
        @Override public void onPreMapLoad() { events.add("preload"); }
        @Override public void onError(String message, Exception exception) { events.add("error"); }
        @Override public void onZoneChange(Zone zone) { events.add("zone " + zone.getUUID()); }
        @Override public void onMarkerAdd(String markerName, Marker addedMarker) { }
        @Override public void onPlacesLoaded(List<Place> places) { }
        @Override public void onPlacesLoadedError(Exception exception) { }
        @Override public void onBeforeRouteMarkerLoad() { }
        @Override public void onRouteLoaded(Route route) { }
        @Override public void onRouteError(PIMapError error) { }
    }

    /**
     * Keeps the last point the map reported for a long press, which the test compares in zone
     * units.
     */
    public static class LongPressMapFragment extends PIMapFragment {
        PointF longPress;

        @Override
        public void onLongPressEvent(PointF pointF) {
            longPress = pointF;
        }
    }

    private StubServer server;
    private PIContext piContext;
    private ActivityController<MapHost> controller;
    private MapHost host;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        // Built for each test from its own server's base URL.
        piContext = new PIContext.Builder().baseURL(server.baseUrl()).apiKey("test-key").build();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper on every
     * round so callbacks posted by the loading thread run; a condition still false afterwards
     * fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private <F extends PIMapFragment> F show(F fragment, String venueId) {
        controller = Robolectric.buildActivity(MapHost.class).setup();
        host = controller.get();
        // The arguments come from newInstance and are set on the passed fragment, so a subclass
        // gets the same arguments a host would give; commitNow attaches it before returning.
        fragment.setArguments(PIMapFragment.newInstance(piContext, venueId).getArguments());
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // This accuracy reappears as the blue dot's range.
        location.setAccuracy(5f);
        return location;
    }

    @Test
    public void loadsTheVenueThenFollowsFixesZonesOffsetAndLongPresses() throws Exception {
        LongPressMapFragment fragment = show(new LongPressMapFragment(), "venue-airport");

        assertEquals(View.VISIBLE, fragment.mCustomProgressBar.getVisibility()); // the answer comes on the main looper
        // Two events are expected: preload, then loaded.
        await(() -> host.events.size() == 2);
        assertEquals(Arrays.asList("preload", "loaded venue-airport"), host.events);
        assertEquals(View.GONE, fragment.mCustomProgressBar.getVisibility());
        assertEquals(MapController.LoadingState.LOADED, fragment.mMapController.getLoadingState());
        MapView map = fragment.mVenueMap;
        // The loaded venue opens on its Arrivals zone.
        assertEquals("zone-apt-arrivals", map.getCurrentZone().getUUID());

        // Fixes inside Arrivals (corners 45.202/-122.954 .. 45.198/-122.946, 1200 x 800 units).
        fragment.updateLocation(fix(45.199, -122.951));
        // Worked mapping: x = (-122.951 - -122.954) / 0.008 * 1200 = 450 and y = (45.202 - 45.199)
        // / 0.004 * 800 = 600, latitude growing upward while y grows downward.
        MapView.BlueDot dot = map.getBlueDot("gps");
        assertEquals(450f, dot.location.x, 0.01f);
        assertEquals(600f, dot.location.y, 0.01f);
        assertEquals(5f, dot.range, 0f);
        fragment.updateLocation(fix(45.201, -122.947));
        // The second fix maps to x = 0.007 / 0.008 * 1200 = 1050 and y = 0.001 / 0.004 * 800 =
        // 200, and dot is still the map's "gps" dot.
        assertEquals(dot, map.getBlueDot("gps"));

        // A long press at the view's center is the camera's point in the zone: the moved dot.
        fragment.mMapController.zoomToLocation(dot.location, 2f);
        // A down with no up, held past the long-press timeout by advancing the paused clock, makes
        // the view fire a long press at its centre.
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                map.getWidth() / 2f, map.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The view centre maps to the camera's point, which is the second fix at (1050, 200).
        assertEquals(new PointF(1050f, 200f), fragment.longPress);

        // Departures lies on Arrivals: swapped in place. Concourse B is elsewhere: the whole zone.
        Zone departures = map.getCurrentVenue().getZones().get(1);
        // Indexes 1 and 2 follow the order of the venue's zones in the served data.
        Zone concourse = map.getCurrentVenue().getZones().get(2);
        // With SWAP_IF_STACKED, the move to the stacked Departures keeps the camera point (1050,
        // 200), while the move to Concourse B shows the whole zone.
        fragment.setZone(departures, PIMapFragment.ZoneChangeCameraBehavior.SWAP_IF_STACKED);
        assertEquals(departures, map.getCurrentZone());
        assertEquals(new PointF(1050f, 200f), map.getCameraPosition().pointInZone);
        fragment.setZone(concourse, PIMapFragment.ZoneChangeCameraBehavior.SWAP_IF_STACKED);
        assertEquals(new PointF(600f, 300f), map.getCameraPosition().pointInZone);
        // DEFAULT ignores stacking and centres the camera on the zone, here at (600, 400).
        fragment.setZone(departures, PIMapFragment.ZoneChangeCameraBehavior.DEFAULT);
        assertEquals(new PointF(600f, 400f), map.getCameraPosition().pointInZone);
        // Positions 0 and 1 hold the load events, so positions 2 to 4 are the three zone changes
        // in order.
        assertEquals(Arrays.asList("zone zone-apt-departures", "zone zone-apt-concourse-b",
                "zone zone-apt-departures"), host.events.subList(2, 5));

        Point size = new Point();
        host.getWindowManager().getDefaultDisplay().getSize(size);
        // The layout's Y is the fraction times the display height; for example, 0.25 of an 800 px
        // display moves it down to 200.
        fragment.setMapYOffset(0.25f);
        assertEquals(size.y * 0.25f, fragment.mLayout.getY(), 0.01f);

        // A loaded map is not loaded again on resume.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A single recorded request, from the first load; a reload on resume would have made it
        // two.
        assertEquals(1, server.received().size());

        // Zone reports from the map after the fragment has left its host reach no host.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The map still moves and the fragment is handed a zone callback directly, but with no
        // host attached the event count stays at 5.
        map.moveCamera(CameraPosition.createWith(concourse, true).build(), null);
        fragment.onNewZoneSelected(map, departures);
        assertEquals(5, host.events.size());
    }

    @Test
    public void aVenueThatFailsToLoadReportsTheErrorAndLoadsAgainOnResume() throws Exception {
        // The first request fails, so the load ends in an error and the FAILED state, which makes
        // resume load again.
        server.failNext(1);
        PIMapFragment fragment = show(new PIMapFragment(), "venue-mall");

        await(() -> host.events.contains("error"));
        assertEquals(Arrays.asList("preload", "error"), host.events);
        assertEquals(MapController.LoadingState.FAILED, fragment.mMapController.getLoadingState());
        assertEquals(View.GONE, fragment.mCustomProgressBar.getVisibility());

        controller.pause().resume();
        // Resume adds a second preload and then the load, for four events in all.
        await(() -> host.events.size() == 4);
        assertEquals("loaded venue-mall", host.events.get(3));
    }

    @Test
    public void aHostWithoutIMapListenerIsRejected() {
        FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment fails as it attaches to a host that does not implement IMapListener, so
        // commitNow throws.
        RuntimeException e = assertThrows(RuntimeException.class, () -> plain.getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, PIMapFragment.newInstance(piContext, "venue-mall"))
                .commitNow());
        assertTrue(e.getMessage().endsWith("must implement IMapListener"));
    }
}
