/*
 * Draws proximity overlays for venues on a GoogleMap and recolours them. Every shape it adds is
 * kept in static maps keyed by venue id, so later calls update shapes instead of adding
 * duplicates. Each updateProximityFenceOverlays call moves each venue one stage on: first an outer
 * exit circle, then an inner near circle, then the venue shape, which is added or recoloured. That
 * shape is a hard-coded polygon for the ids in sVenueLatLngs and a fixed-radius circle for all
 * others. clearShapes takes everything off the map and empties the caches, so the next update
 * starts again from the exit circle.
 */
package com.torreria.android.piinternallibs.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.torreria.android.piinternallibs.R;
import com.torreria.feeds.VenueEntity;
import com.torreria.location.geofence.VenueProximityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VenueProximityFenceUtil {

    /**
     * Metres added to venue.geofence for the outer exit circle; CircleOptions.radius is in metres.
     */
    private static final int EXIT_RADIUS = 400;
    /**
     * Radius in metres of the venue circle used when no polygon is listed for the id. Unlike the
     * exit and near circles, it ignores venue.geofence.
     */
    private static final int DEFAULT_VENUE_RADIUS = 100;

    /**
     * Vertex lists handed in order to PolygonOptions.addAll. The static block below fills them
     * once.
     */
    private static List<LatLng> sFactoriaTarget = new ArrayList<LatLng>();
    private static List<LatLng> sIssaquahTarget = new ArrayList<LatLng>();
    private static List<LatLng> sRentonTarget = new ArrayList<LatLng>();



    /**
     * Venue id to polygon outline. Ids are matched with equals against VenueEntity.id; ids present
     * here get a polygon, and every other venue gets a default circle.
     */
    private static HashMap<String, List<LatLng>> sVenueLatLngs = new HashMap<String, List<LatLng>>();

    /**
     * Shapes already added to a map, keyed by venue id. Which of these hold an entry decides the
     * next stage updateProximityFenceOverlays performs. Being static, they outlive any one map,
     * and only clearShapes empties them.
     */
    private static final HashMap<String, Circle> sExitCircles =
            new HashMap<String, Circle>();
    private static final HashMap<String, Circle> sNearCircles =
            new HashMap<String, Circle>();
    private static final HashMap<String, Circle> sVenueCircles =
            new HashMap<String, Circle>();
    private static final HashMap<String, Polygon> sVenuePolygons =
            new HashMap<String, Polygon>();


    static {
        // Factoria Venue
        sFactoriaTarget.add(new LatLng(47.573121, -122.173777));
        sFactoriaTarget.add(new LatLng(47.573116, -122.174167));
        sFactoriaTarget.add(new LatLng(47.573571, -122.174168));
        sFactoriaTarget.add(new LatLng(47.573571, -122.174108));
        sFactoriaTarget.add(new LatLng(47.574176, -122.174101));
        sFactoriaTarget.add(new LatLng(47.574186, -122.173481));
        sFactoriaTarget.add(new LatLng(47.574227, -122.173402));
        sFactoriaTarget.add(new LatLng(47.574231, -122.173281));
        sFactoriaTarget.add(new LatLng(47.574256, -122.173249));
        sFactoriaTarget.add(new LatLng(47.574263, -122.172785));
        sFactoriaTarget.add(new LatLng(47.573626, -122.172774));
        sFactoriaTarget.add(new LatLng(47.573512, -122.172970));
        sFactoriaTarget.add(new LatLng(47.573510, -122.173434));
        sFactoriaTarget.add(new LatLng(47.573273, -122.173442));
        sFactoriaTarget.add(new LatLng(47.573269, -122.173555));
        sFactoriaTarget.add(new LatLng(47.573231, -122.173563));
        sFactoriaTarget.add(new LatLng(47.573222, -122.173751));
        sFactoriaTarget.add(new LatLng(47.573121, -122.173762));

        sVenueLatLngs.put("9fe4eeddb95e369b89cc27f98e096544", sFactoriaTarget);


        // Issaquah Venue
        sIssaquahTarget.add(new LatLng(47.542460, -122.050453));
        sIssaquahTarget.add(new LatLng(47.541794, -122.049759));
        sIssaquahTarget.add(new LatLng(47.541725, -122.049931));
        sIssaquahTarget.add(new LatLng(47.541624, -122.049824));
        sIssaquahTarget.add(new LatLng(47.541352, -122.050339));
        sIssaquahTarget.add(new LatLng(47.541182, -122.050360));
        sIssaquahTarget.add(new LatLng(47.541189, -122.050792));
        sIssaquahTarget.add(new LatLng(47.541256, -122.050875));
        sIssaquahTarget.add(new LatLng(47.541207, -122.050982));
        sIssaquahTarget.add(new LatLng(47.541698, -122.051521));
        sIssaquahTarget.add(new LatLng(47.541693, -122.051545));
        sIssaquahTarget.add(new LatLng(47.541791, -122.051650));
        sIssaquahTarget.add(new LatLng(47.541887, -122.051452));
        sIssaquahTarget.add(new LatLng(47.541912, -122.051476));
        sIssaquahTarget.add(new LatLng(47.542175, -122.050917));
        sIssaquahTarget.add(new LatLng(47.542213, -122.050955));

        sVenueLatLngs.put("2af87ff5c7ab34ffa23449bd6988a583", sIssaquahTarget);

        // Renton Venue
        sRentonTarget.add(new LatLng(47.496705, -122.199020));
        sRentonTarget.add(new LatLng(47.495806, -122.198977));
        sRentonTarget.add(new LatLng(47.495802, -122.200286));
        sRentonTarget.add(new LatLng(47.495916, -122.200285));
        sRentonTarget.add(new LatLng(47.495905, -122.200677));
        sRentonTarget.add(new LatLng(47.496680, -122.200686));

        sVenueLatLngs.put("ecd461d5650431309803f547635aff4d", sRentonTarget);
    }

    /**
     * Calls remove on every cached shape to take it off its map, then empties each cache so the
     * next update rebuilds from the exit-circle stage.
     */
    public static void clearShapes() {

        for (Circle circle : sVenueCircles.values()) {
            circle.remove();
        }
        sVenueCircles.clear();
        for (Circle circle : sExitCircles.values()) {
            circle.remove();
        }
        sExitCircles.clear();
        for (Circle circle : sNearCircles.values()) {
            circle.remove();
        }
        sNearCircles.clear();

        for (Polygon poly : sVenuePolygons.values()) {
            poly.remove();
        }
        sVenuePolygons.clear();
    }

    /**
     * @return If the VenueProximityInfo passed in is valid for the VenueEntity.
     */
    private static boolean hasVenueProximity(VenueEntity venue, VenueProximityInfo info) {
        // A null info is rejected before getVenueEntity is called, and a venue with a null id
        // never matches. Only ids are compared, so two VenueEntity objects with the same id count
        // as the same venue.
        return info != null && (venue.id != null && venue.id.equals(info.getVenueEntity().id));
    }

    /**
     * Each call moves every listed venue at most one stage on, so a venue seen for the first time
     * needs three calls before its venue shape appears.
     */
    public static void updateProximityFenceOverlays(Context aContext, com.google.android.gms.maps.GoogleMap googleMap,
                                                    List<VenueEntity> venues, VenueProximityInfo proxInfo) {
        // TODO Refactor away the need for a Resources object
        Resources resources = aContext.getResources();
        for (VenueEntity venue : venues) {
            // Stage one: with no exit circle yet, add one and do nothing else for this venue on
            // this call.
            Circle exitCircle = sExitCircles.get(venue.id);
            if (exitCircle == null) {
                CircleOptions exitCircleOptions = new CircleOptions();
                exitCircleOptions.center(new LatLng(venue.latitude,venue.longitude));
                // Example: a geofence of 200 gives an exit radius of 600.
                exitCircleOptions.radius(venue.geofence + EXIT_RADIUS);
                exitCircleOptions.fillColor(resources.getColor(R.color.proximity_exit_fill));
                exitCircleOptions.strokeColor(resources.getColor(R.color.proximity_exit_stroke));
                exitCircleOptions.strokeWidth(3.0F);
                sExitCircles.put(venue.id, googleMap.addCircle(exitCircleOptions));
            } else {
                // Stage two: the near circle uses the bare geofence as its radius, so it is always
                // 400 m smaller than the exit circle.
                Circle nearCircle = sNearCircles.get(venue.id);
                if (nearCircle == null) {
                    CircleOptions nearCircleOptions = new CircleOptions();
                    nearCircleOptions.center(new LatLng(venue.latitude,venue.longitude));
                    nearCircleOptions.radius(venue.geofence);
                    nearCircleOptions.fillColor(resources.getColor(R.color.proximity_near_fill));
                    nearCircleOptions.strokeColor(resources.getColor(R.color.proximity_near_stroke));
                    nearCircleOptions.strokeWidth(3.0F);

                    sNearCircles.put(venue.id, googleMap.addCircle(nearCircleOptions));
                } else {
                    // Stage three and later; only from here on does proxInfo affect anything.
                    updateVenueProximityOverlay(aContext, googleMap, venue, proxInfo);
                }
            }
        }
    }

    /**
     * State colors apply only when proxInfo refers to venue. Otherwise, including a null
     * proxInfo, the out-of-venue colors are used.
     */
    private static void updateVenueProximityOverlay(Context aContext, com.google.android.gms.maps.GoogleMap map, VenueEntity venue, VenueProximityInfo proxInfo) {
        // TODO Refactor away the need for a Resources object
        Resources resources = aContext.getResources();
        // Both colours are chosen first, so the polygon branch and the circle branch share them.
        int fillColor, strokeColor;
        if (hasVenueProximity(venue, proxInfo)) {
            // Every state other than the two listed falls through to the out-of-venue colours.
            switch (proxInfo.getState()) {
                case IN_VENUE_CONFIRMED:
                    fillColor = resources.getColor(R.color.in_venue_fill);
                    strokeColor = resources.getColor(R.color.in_venue_stroke);
                    break;
                case NEAR_VENUE:
                    fillColor = resources.getColor(R.color.near_venue_fill);
                    strokeColor = resources.getColor(R.color.near_venue_stroke);
                    break;
                default:
                    fillColor = resources.getColor(R.color.out_of_venue_fill);
                    strokeColor = resources.getColor(R.color.out_of_venue_stroke);
            }
        } else {
            fillColor = resources.getColor(R.color.out_of_venue_fill);
            strokeColor = resources.getColor(R.color.out_of_venue_stroke);
        }

        // The first call creates the shape with the current colours. Later calls only recolour it,
        // so changes to a venue's position stay unseen until clearShapes.
        if (sVenueLatLngs.containsKey(venue.id)) {
            Polygon poly = sVenuePolygons.get(venue.id);
            if (poly == null) {
                PolygonOptions polygon = new PolygonOptions();
                // Uses the static vertex list, so a polygon ignores the venue's own latitude,
                // longitude and geofence.
                polygon.addAll(sVenueLatLngs.get(venue.id));
                polygon.fillColor(fillColor);
                polygon.strokeColor(strokeColor);
                polygon.strokeWidth(3.0F);
                sVenuePolygons.put(venue.id, map.addPolygon(polygon));
            } else {
                poly.setFillColor(fillColor);
                poly.setStrokeColor(strokeColor);
            }
        } else {
            // Fallback circle centred on the venue coordinates with the fixed
            // DEFAULT_VENUE_RADIUS.
            Circle circle = sVenueCircles.get(venue.id);
            if (circle == null) {
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(new LatLng(venue.latitude,venue.longitude));
                circleOptions.radius(DEFAULT_VENUE_RADIUS);
                circleOptions.fillColor(fillColor);
                circleOptions.strokeColor(strokeColor);
                circleOptions.strokeWidth(3.0F);
                sVenueCircles.put(venue.id, map.addCircle(circleOptions));
            } else {
                circle.setFillColor(fillColor);
                circle.setStrokeColor(strokeColor);
            }
        }
    }

}
