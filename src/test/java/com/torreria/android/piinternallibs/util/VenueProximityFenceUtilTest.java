/*
 * Tests the venue proximity rings that VenueProximityFenceUtil draws on a caller's GoogleMap. The
 * map is built on a dynamic-proxy delegate that records every CircleOptions it receives and hands
 * back one circle proxy, which logs each call made on it. The util keeps its drawn shapes in
 * static state, so the test calls clearShapes at the start and counts the calls clearShapes makes
 * at the end.
 */
package com.torreria.android.piinternallibs.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CircleOptions;
import com.torreria.android.piinternallibs.R;
import com.torreria.feeds.VenueEntity;
import com.torreria.location.geofence.VenueProximityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The proximity rings on a caller's GoogleMap, whose map engine the test stands in for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VenueProximityFenceUtilTest {

    /**
     * Every CircleOptions passed to the map delegate, in the order received.
     */
    private final List<CircleOptions> added = new ArrayList<>();
    /**
     * Each call made on the returned circle, as the method name followed by its first argument, if
     * it has one.
     */
    private final List<String> circleCalls = new ArrayList<>();

    /** A map engine that records the circles it is asked for and what is done to them. */
    private GoogleMap map() {
        // The same circle proxy instance is returned for every ring, so this log does not tell
        // rings apart; every method returns null.
        zzh circle = (zzh) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{zzh.class},
                (proxy, method, args) -> {
                    circleCalls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
        // Every call on the delegate is treated as adding a circle: args[0] is cast to
        // CircleOptions and the circle proxy is returned.
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    added.add((CircleOptions) args[0]);
                    return circle;
                }));
    }

    @Test
    public void ringsAppearOneACallThenTheVenueTakesItsStateColours() {
        Context context = RuntimeEnvironment.getApplication();
        VenueEntity venue = new VenueEntity();
        venue.id = "venue-mall";
        venue.latitude = 45.51;
        venue.longitude = -122.68;
        venue.geofence = 400;
        List<VenueEntity> venues = Collections.singletonList(venue);
        GoogleMap map = map();
        // Clears shapes a previous test may have left in the util's static state.
        VenueProximityFenceUtil.clearShapes();

        // Each call adds one ring: 800 (twice the 400 geofence), then 400, then 100. The third
        // ring takes the in-venue fill because the info names this venue as IN_VENUE_CONFIRMED.
        VenueProximityFenceUtil.updateProximityFenceOverlays(context, map, venues, null);
        VenueProximityFenceUtil.updateProximityFenceOverlays(context, map, venues, null);
        VenueProximityFenceUtil.updateProximityFenceOverlays(context, map, venues,
                new VenueProximityInfo(venue, VenueProximityInfo.State.IN_VENUE_CONFIRMED));
        assertEquals(3, added.size());
        assertEquals(800.0, added.get(0).getRadius(), 0);
        assertEquals(400.0, added.get(1).getRadius(), 0);
        assertEquals(100.0, added.get(2).getRadius(), 0);
        assertEquals(context.getColor(R.color.in_venue_fill), added.get(2).getFillColor());

        // Once drawn, the venue circle changes colour; another venue's info counts as out of venue.
        VenueProximityFenceUtil.updateProximityFenceOverlays(context, map, venues,
                new VenueProximityInfo(venue, VenueProximityInfo.State.NEAR_VENUE));
        // other has no coordinates; its id differs from the drawn venue, so its info is shown with
        // out-of-venue colours.
        VenueEntity other = new VenueEntity();
        other.id = "venue-store";
        VenueProximityFenceUtil.updateProximityFenceOverlays(context, map, venues,
                new VenueProximityInfo(other, VenueProximityInfo.State.IN_VENUE_CONFIRMED));
        // No new circles are added after the third call; the recolourings are setFillColor and
        // setStrokeColor calls on the existing circle, near first and out of venue second.
        assertEquals(3, added.size());
        assertEquals(List.of("setFillColor " + context.getColor(R.color.near_venue_fill),
                "setStrokeColor " + context.getColor(R.color.near_venue_stroke),
                "setFillColor " + context.getColor(R.color.out_of_venue_fill),
                "setStrokeColor " + context.getColor(R.color.out_of_venue_stroke)), circleCalls);

        // clearShapes makes three more calls on the circle proxy, taking the log from four entries
        // to seven.
        VenueProximityFenceUtil.clearShapes();
        assertEquals(7, circleCalls.size());
    }
}
