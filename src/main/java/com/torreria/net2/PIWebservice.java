/*
 * Builds calls to the JSON web service and parses the answers into SDK types. Each public method
 * only assembles a path relative to the PIContext base URL and wraps a lambda in a PICall. Nothing
 * is sent until that call runs. Then request() sends the API key, writes any JSON body, turns HTTP
 * errors into PICallFailedException and parses the answer with the shared Gson.
 */
package com.torreria.net2;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torreria.PIContext;
import com.torreria.feeds.VenueEntity;
import com.torreria.location.poi.BeaconPointOfInterest;
import com.torreria.location.poi.PIPointOfInterest;
import com.torreria.maps.PILocation;
import com.torreria.maps.Venue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's web service at the PIContext's base URL. Calls send the API key in the
 * {@code X-API-Key} header and exchange JSON.
 */
public class PIWebservice {
    /**
     * Shared by request() and by the POI parsing below.
     */
    static final Gson GSON = new Gson();

    private final PIContext piContext;

    public PIWebservice(PIContext piContext) {
        this.piContext = piContext;
    }

    /** All venues, or with lat/lng/radius (miles) those near that point, with their distance. */
    public PICall<List<VenueEntity>> getVenues(Double lat, Double lng, Integer radius) {
        Uri.Builder path = Uri.parse("venues").buildUpon();
        // The point filter is sent only when all three values are given, so getVenues(1.0, 2.0,
        // null) asks for plain venues.
        if (lat != null && lng != null && radius != null) {
            path.appendQueryParameter("lat", String.valueOf(lat))
                    .appendQueryParameter("lng", String.valueOf(lng))
                    .appendQueryParameter("radius", String.valueOf(radius));
        }
        // The TypeToken keeps the List's element type, which List.class alone would lose to
        // erasure.
        return new PICall<>(() -> request("GET", path.build().toString(), null,
                new TypeToken<List<VenueEntity>>() {}.getType()));
    }

    /** A route through waypoints of a venue. */
    public RouteWaypointsBuilder routeWaypoints() {
        return new RouteWaypointsBuilder(this);
    }

    /** A venue's map: its zones and places. */
    public PICall<Venue> getVenue(String uuid) {
        String path = Uri.parse("venues").buildUpon().appendPath(uuid).build().toString();
        return new PICall<>(() -> request("GET", path, null, Venue.class));
    }

    public POIsInVenueBuilder getPOIsInVenue() {
        return new POIsInVenueBuilder();
    }

    /** The points of interest of a venue, of one type (e.g. {@code Beacon}). */
    public class POIsInVenueBuilder {
        private String venueId;
        private String type;

        public POIsInVenueBuilder venueId(String venueId) {
            this.venueId = venueId;
            return this;
        }

        public POIsInVenueBuilder type(String type) {
            this.type = type;
            return this;
        }

        public PICall<List<PIPointOfInterest>> build(Context context) {
            String path = Uri.parse("venues").buildUpon().appendPath(venueId).appendPath("pois")
                    .appendQueryParameter("type", type).build().toString();
            return new PICall<>(() -> {
                List<PIPointOfInterest> pois = new ArrayList<>();
                // The explicit type argument makes the answer iterable as JsonElements, and each
                // of them must be an object with a string type.
                for (JsonElement element : PIWebservice.this.<JsonArray>request("GET", path, null, JsonArray.class)) {
                    JsonObject json = element.getAsJsonObject();
                    // Only a type equal to the enum name Beacon gives a BeaconPointOfInterest with
                    // its integer beacon_key; any other type gives a plain one.
                    PIPointOfInterest poi = PIPointOfInterest.POIType.Beacon.name().equals(json.get("type").getAsString())
                            ? new BeaconPointOfInterest(json.get("beacon_key").getAsInt())
                            : new PIPointOfInterest();
                    // The location is read from the whole element, so its fields sit beside type
                    // rather than in a nested object.
                    poi.piLocation = GSON.fromJson(json, PILocation.class);
                    pois.add(poi);
                }
                return pois;
            });
        }
    }

    /** Sends a request to a path under the base URL and reads the JSON answer as {@code type}. */
    <T> T request(String method, String path, Object body, Type type) throws IOException, PICallFailedException {
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(piContext.getBaseURL()), path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-API-Key", piContext.getApiKey());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status of 400 or more fails the call, carrying the error body, or an empty
            // message when there is none.
            if (code >= 400) {
                InputStream error = connection.getErrorStream();
                throw new PICallFailedException(code, error == null ? "" : read(error));
            }
            return GSON.fromJson(read(connection.getInputStream()), type);
        } finally {
            // Runs on success and on every exception, so the connection is released whichever way
            // the call ends.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops when read() returns -1 at end of stream; decoding once at the end
            // keeps a UTF-8 character whole even when it is split across two reads.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
