/*
 * Embeds a web map page in a WebView inside a Fragment and feeds it settings from the host app.
 * The fragment Builder packs the settings into an arguments Bundle, and onCreate reads them back
 * into fields, falling back to manifest meta-data for the base URL and API key. A two-count latch
 * is released once by the advertising-ID loader (or the skip path in onActivityCreated) and once
 * by the first location fix (or by onResume when location permission is missing). LoadURLTask
 * waits on that latch in the background, turns the fields into query parameters, posts an
 * initialize analytics call, schedules repeating analytics alarms and hands the URL to the WebView
 * on the main thread. Markers and Waypoints are written into single query values with ":" and "|"
 * separators, and the page talks back through a JavaScript bridge named "Android".
 */
package com.torreria.android;

import androidx.loader.content.Loader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its configuration only from getArguments(), so instances must be built through getInstance
 * or Builder.build; onCreate throws when the arguments lack what it needs.
 */
public class WebMapFragment extends Fragment {

    /**
     * Receives every WebView load progress value from 0 to 100, whether or not the built-in
     * progress bar is shown. Only a host activity that implements this interface is wired up, in
     * onAttach.
     */
    public interface ProgressCallback {
        @SuppressWarnings("WeakerAccess")
        void onProgress(int percentLoaded);
    }

    /**
     * Host-side receiver for calls made by the page's JavaScript through the "Android" bridge.
     * These methods are invoked from the WebView's JavaScript bridge thread, not the main thread,
     * so implementations must post UI work themselves.
     */
    public interface WebAppCallback {
        @SuppressWarnings("WeakerAccess")
        void onButtonClick(String id);

        @SuppressWarnings("WeakerAccess")
        void onVenueSet(String venueId, String venueType);

        @SuppressWarnings("WeakerAccess")
        void log(String message);
    }
    
    /**
     * Immutable map marker that travels in the fragment arguments as a Parcelable and reaches the
     * page as one "marker" query value built by toString.
     */
    public static final class Marker implements Parcelable {

        private static final String FIELD_X = "x";
        private static final String FIELD_Y = "y";
        private static final String FIELD_ZONE = "zone";
        private static final String FIELD_LABEL = "label";
        private static final String FIELD_DESC = "desc";
        private static final String FIELD_SHORTVPULIST = "shortVpuList";
        private static final String FIELD_COLOR = "color";

        /**
         * Required by the Parcelable contract so Bundle.getParcelableArrayList in onCreate can
         * rebuild markers.
         */
        public static final Creator<Marker> CREATOR = new Creator<Marker>() {

            public Marker createFromParcel(Parcel in) {
                return new Marker(in);
            }

            public Marker[] newArray(int size) {
                return new Marker[size];
            }
        };
        /**
         * Map coordinates, given to the Builder as plain ints with no range check here.
         */
        private final int x;
        private final int y;
        /**
         * Integer.MIN_VALUE acts as the "no color" sentinel; toString leaves the color field out
         * for it.
         */
        private final int color;
        private final String zoneUUID;
        private final String label;
        private final String description;
        private final String shortVpuList;

        /**
         * Snapshots the builder, turning the accumulated short VPU text into an immutable String
         * so later builder changes do not reach this marker.
         */
        private Marker(Builder builder) {
            this.x = builder.x;
            this.y = builder.y;
            this.zoneUUID = builder.zoneUUID;
            this.label = builder.label;
            this.description = builder.description;
            this.color = builder.color;
            this.shortVpuList = builder.shortVpuList.toString();
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them: x, y, zone, label,
         * description, color, shortVpuList. Changing one side without the other mixes up fields.
         */
        protected Marker(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            zoneUUID = in.readString();
            label = in.readString();
            description = in.readString();
            color = in.readInt();
            shortVpuList = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public String toString() {
            // Builds "name:value" pairs joined by "|"; x, y and zone are always written, the rest
            // only when set. Example: x 10, y 20, zone "z1", label "A", addShortVpu("p1") and
            // addShortVpu("p2") give "x:10|y:20|zone:z1|label:A|shortVpuList::p1:p2". A null zone
            // is appended as the text "null".
            StringBuilder markerBuilder = new StringBuilder();

            markerBuilder.append(FIELD_X);
            markerBuilder.append(PARAM_DELIMITER);
            markerBuilder.append(x);
            
            markerBuilder.append(FIELD_DELIMITER);
            markerBuilder.append(FIELD_Y);
            markerBuilder.append(PARAM_DELIMITER);
            markerBuilder.append(y);
            
            markerBuilder.append(FIELD_DELIMITER);
            markerBuilder.append(FIELD_ZONE);
            markerBuilder.append(PARAM_DELIMITER);
            markerBuilder.append(zoneUUID);

            // Label, description and short VPU list are skipped when null or empty, so an unset
            // optional never shows up as an empty pair.
            if (!TextUtils.isEmpty(label)) {
                markerBuilder.append(FIELD_DELIMITER);
                markerBuilder.append(FIELD_LABEL);
                markerBuilder.append(PARAM_DELIMITER);
                markerBuilder.append(label);
            }

            if (!TextUtils.isEmpty(description)) {
                markerBuilder.append(FIELD_DELIMITER);
                markerBuilder.append(FIELD_DESC);
                markerBuilder.append(PARAM_DELIMITER);
                markerBuilder.append(description);
            }

            if (!TextUtils.isEmpty(shortVpuList)) {
                markerBuilder.append(FIELD_DELIMITER);
                markerBuilder.append(FIELD_SHORTVPULIST);
                markerBuilder.append(PARAM_DELIMITER);
                markerBuilder.append(shortVpuList);
            }

            // Only a color explicitly set through the Builder (anything other than the sentinel)
            // is emitted.
            if(color != Integer.MIN_VALUE) {
                markerBuilder.append(FIELD_DELIMITER);
                markerBuilder.append(FIELD_COLOR);
                markerBuilder.append(PARAM_DELIMITER);
                markerBuilder.append(color);
            }

            return markerBuilder.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the contract with the Parcel constructor above; keep both in step.
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeString(zoneUUID);
            dest.writeString(label);
            dest.writeString(description);
            dest.writeInt(color);
            dest.writeString(shortVpuList);
        }
        
        /**
         * Collects marker settings; x, y and zone are required by the constructor, and everything
         * else is optional.
         */
        public static final class Builder {
            private int x;
            private int y;
            private String zoneUUID;
            private String label;
            private String description;
            /**
             * Starts at the sentinel so a marker built without color() omits the color field.
             */
            private int color = Integer.MIN_VALUE;
            /**
             * Mutable buffer that addShortVpu appends to; each entry is stored with a leading ":".
             */
            private StringBuilder shortVpuList = new StringBuilder();

            public Builder(int x, int y, String zoneUUID) {
                this.x = x;
                this.y = y;
                this.zoneUUID = zoneUUID;
            }
            
            public Builder label(String label) {
                this.label = label;
                return this;
            }

            public Builder description(String description) {
                this.description = description;
                return this;
            }

            public Builder color(int color) {
                this.color = color;
                return this;
            }

            public Builder addShortVpu(String shortVpu){
                // Prefixes every entry with ":", so two calls with "a" and "b" leave ":a:b" in the
                // buffer. Values are not escaped, so ":" or "|" inside shortVpu become extra
                // separators in the output string.
                shortVpuList.append(PARAM_DELIMITER).append(shortVpu);
                return this;
            }
            
            /**
             * Each call produces a new independent Marker, so one builder can be reused for
             * several markers.
             */
            public Marker build() {
                return new Marker(this);
            }
        }
    }

    /**
     * Immutable route point sent to the page as a routeStart, routeEnd or waypoint query value.
     * Its type is "mappoint" (coordinates and zone), "productid" or "term", chosen by which
     * Builder methods were called.
     */
    public static final class Waypoint implements Parcelable {

        private static final String FIELD_X = "x";
        private static final String FIELD_Y = "y";
        private static final String FIELD_ZONE = "zone";
        private static final String FIELD_TYPE = "type";
        private static final String FIELD_LABEL = "label";
        private static final String FIELD_TYPE_TERM = "term";
        private static final String FIELD_TYPE_MAPPOINT = "mappoint";
        private static final String FIELD_TYPE_PRODUCTID = "productid";

        /**
         * Lets Bundle.getParcelable and getParcelableArrayList in onCreate rebuild waypoints from
         * the arguments.
         */
        public static final Creator<Waypoint> CREATOR = new Creator<Waypoint>() {

            public Waypoint createFromParcel(Parcel in) {
                return new Waypoint(in);
            }

            public Waypoint[] newArray(int size) {
                return new Waypoint[size];
            }
        };

        private final int x;
        private final int y;
        private final String zoneUUID;
        private final String type;
        private final String label;
        private final String productId;
        private final String searchTerm;

        /**
         * Copies the builder fields as they are; x, y and zone stay 0 and null when the
         * no-argument Builder was used.
         */
        private Waypoint(Builder builder) {
            this.type = builder.type;
            this.x = builder.x;
            this.y = builder.y;
            this.zoneUUID = builder.zoneUUID;
            this.label = builder.label;
            this.productId = builder.productId;
            this.searchTerm = builder.searchTerm;
        }

        /**
         * Field order must match writeToParcel: x, y, zone, type, label, productId, searchTerm.
         */
        protected Waypoint(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            zoneUUID = in.readString();
            type = in.readString();
            label = in.readString();
            productId = in.readString();
            searchTerm = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public String toString() {
            // Emits only the fields that fit the type, then an optional label. Example: new
            // Builder().productId("123").label("Exit") gives
            // "type:productid|productid:123|label:Exit"; new Builder(5, 7, "z1") gives
            // "type:mappoint|x:5|y:7|zone:z1". A productid or term waypoint with an empty value
            // writes no type part, so the output can be just "|label:..." or empty.
            StringBuilder waypointBuilder = new StringBuilder();

            // type.equals needs a non-null type, so a Waypoint from the no-argument Builder must
            // have had productId or searchTerm called before build.
            if (type.equals(FIELD_TYPE_MAPPOINT)) {
                waypointBuilder.append(FIELD_TYPE);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(type);
                waypointBuilder.append(FIELD_DELIMITER);
                waypointBuilder.append(FIELD_X);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(x);

                waypointBuilder.append(FIELD_DELIMITER);
                waypointBuilder.append(FIELD_Y);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(y);

                waypointBuilder.append(FIELD_DELIMITER);
                waypointBuilder.append(FIELD_ZONE);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(zoneUUID);

            } else if (type.equals(FIELD_TYPE_PRODUCTID) && !TextUtils.isEmpty(productId)) {
                waypointBuilder.append(FIELD_TYPE);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(type);

                waypointBuilder.append(FIELD_DELIMITER);
                waypointBuilder.append(FIELD_TYPE_PRODUCTID);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(productId);
            } else if (type.equals(FIELD_TYPE_TERM) && !TextUtils.isEmpty(searchTerm)) {
                waypointBuilder.append(FIELD_TYPE);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(type);

                waypointBuilder.append(FIELD_DELIMITER);
                waypointBuilder.append(FIELD_TYPE_TERM);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(searchTerm);
            }

            // The label is appended for every type, including when none of the type branches wrote
            // anything.
            if (!TextUtils.isEmpty(label)) {
                waypointBuilder.append(FIELD_DELIMITER);
                waypointBuilder.append(FIELD_LABEL);
                waypointBuilder.append(PARAM_DELIMITER);
                waypointBuilder.append(label);
            }

            return waypointBuilder.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the contract with the Parcel constructor; keep both in step.
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeString(zoneUUID);
            dest.writeString(type);
            dest.writeString(label);
            dest.writeString(productId);
            dest.writeString(searchTerm);
        }

        /**
         * Each setter that picks a kind overwrites type, so the last of productId or searchTerm
         * wins; the coordinate constructor starts as a map point.
         */
        public static final class Builder {
            private int x;
            private int y;
            private String zoneUUID;
            private String label;
            private String productId;
            private String searchTerm;
            private String type;

            /**
             * Coordinate waypoint: type is fixed to mappoint here, but a later productId or
             * searchTerm call still switches it away.
             */
            public Builder(int x, int y, String zoneUUID) {
                this.x = x;
                this.y = y;
                this.zoneUUID = zoneUUID;
                type = FIELD_TYPE_MAPPOINT;
            }
            
            /**
             * Leaves type null until productId or searchTerm is called; see the precondition in
             * toString.
             */
            public Builder() {
            }

            public Builder label(String label) {
                this.label = label;
                return this;
            }

            public Builder productId(String productId) {
                this.productId = productId;
                // Calling this after searchTerm makes the waypoint a product waypoint; the stored
                // searchTerm is kept but no longer emitted.
                this.type = FIELD_TYPE_PRODUCTID;
                return this;
            }

            public Builder searchTerm(String searchTerm) {
                this.searchTerm = searchTerm;
                // Same last-call-wins rule as productId; a coordinate waypoint turned into a term
                // waypoint keeps its x, y and zone only in the Parcel.
                this.type = FIELD_TYPE_TERM;
                return this;
            }

            public Waypoint build() {
                return new Waypoint(this);
            }
        }
    }

    /**
     * Fluent collector for fragment settings. Object Booleans stay null until set, so build can
     * tell "not set" from "false" and the page only receives flags the app chose.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Builder {

        private String baseUrl;
        private String apiKey;
        private String embedType;
        private String venueId;
        private String placeId;
        private String venueType;
        private String appName;
        private String appVersion;
        private Boolean forceRouteStart;
        private Boolean placeHitDetection;
        private Boolean overrideGeoLocation;
        private Boolean singleVenue;
        private Boolean showPdp;
        private Boolean showSearch;
        private Boolean showProgress;
        private String searchClass;
        private String query;
        private Boolean showBlueDot;
        /**
         * Markers and waypoints accumulate across calls; repeated markers(...) or waypoint(...)
         * calls add to the list and never replace it.
         */
        private ArrayList<Marker> markers = new ArrayList<>();
        private Boolean searchRouteMode;
        private Waypoint routeStart;
        private Waypoint routeEnd;
        /**
         * Kept in insertion order; LoadURLTask emits one "waypoint" query value per entry in this
         * order.
         */
        private ArrayList<Waypoint> waypoints = new ArrayList<>();

        /**
         * Set the base url of the site that you are targeting. You may provide it here, or include
         * a meta-data tag in your AndroidManifest.xml file with the name
         * "com.torreria.android.BASE_URL".
         */
        @SuppressWarnings("unused")
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Set the API key of this application. You may provide it here, or include a meta-data tag
         * in your AndroidManifest.xml file with the name "com.torreria.android.API_KEY".
         */
        @SuppressWarnings("unused")
        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /**
         * Set whether the web content should render in single venue mode.
         */
        @SuppressWarnings("unused")
        public Builder singleVenue(Boolean singleVenue) {
            this.singleVenue = singleVenue;
            return this;
        }

        /**
         * Set the id of the venue that should be rendered.
         */
        @SuppressWarnings("unused")
        public Builder venueId(String venueId) {
            this.venueId = venueId;
            return this;
        }

        /**
         * Set the id of the place that should be rendered.
         */
        @SuppressWarnings("unused")
        public Builder placeId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        /**
         * Set whether place hit detection is enabled.
         */
        @SuppressWarnings("unused")
        public Builder placeHitDetection(Boolean placeHitDetection) {
            this.placeHitDetection = placeHitDetection;
            return this;
        }

        /**
         * Set the type of venue that should be rendered.
         */
        @SuppressWarnings("unused")
        public Builder venueType(String venueType) {
            this.venueType = venueType;
            return this;
        }

        /**
         * Set the embed type of this application.
         */
        @SuppressWarnings("unused")
        public Builder embedType(String embedType) {
            this.embedType = embedType;
            return this;
        }

        /**
         * Set the default search class.
         */
        @SuppressWarnings("unused")
        public Builder searchClass(String searchClass) {
            this.searchClass = searchClass;
            return this;
        }

        /**
         * Set the default search term.
         */
        @SuppressWarnings("unused")
        public Builder query(String query) {
            this.query = query;
            return this;
        }

        /**
         * Set whether the web content should display the built-in search interface.
         */
        @SuppressWarnings("unused")
        public Builder showSearch(Boolean showSearch) {
            this.showSearch = showSearch;
            return this;
        }

        /**
         * Set whether the web content should display the built-in location dot.
         */
        @SuppressWarnings("unused")
        public Builder showBlueDot(Boolean showBlueDot) {
            this.showBlueDot = showBlueDot;
            return this;
        }

        /**
         * Set whether the web content should override its own geolocation.
         */
        @SuppressWarnings("unused")
        public Builder overrideGeoLocation(Boolean overrideGeoLocation) {
            this.overrideGeoLocation = overrideGeoLocation;
            return this;
        }

        /**
         * Set whether the built-in progress bar should be displayed.
         */
        @SuppressWarnings("unused")
        public Builder showProgressBar(Boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        /**
         * Set whether the web content should display the built-in details page.
         */
        @SuppressWarnings("unused")
        public Builder showPDP(Boolean showPdp) {
            this.showPdp = showPdp;
            return this;
        }

        /**
         * Set the supplied application name. You must provide an app name.
         */
        @SuppressWarnings("unused")
        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * Set the supplied application version. You must provide an app version.
         */
        @SuppressWarnings("unused")
        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Set whether the route start should be forced.
         */
        @SuppressWarnings("unused")
        public Builder forceRouteStart(Boolean forceRouteStart) {
            this.forceRouteStart = forceRouteStart;
            return this;
        }

        /**
         * Add a marker.
         */
        @SuppressWarnings("unused")
        public Builder markers(Marker... markers){
            // A null varargs array or a null element is not filtered; a null element reaches
            // LoadURLTask, which calls toString on every entry.
            for(Marker marker : markers){
                this.markers.add(marker);
            }
            return this;
        }

        /**
         * Set the route end waypoint.
         */
        @SuppressWarnings("unused")
        public Builder routeEnd(Waypoint routeEnd) {
            this.routeEnd = routeEnd;
            return this;
        }

        /**
         * Set the route start waypoint.
         */
        @SuppressWarnings("unused")
        public Builder routeStart(Waypoint routeStart) {
            this.routeStart = routeStart;
            return this;
        }

        /**
         * Set the search route mode.
         */
        @SuppressWarnings("unused")
        public Builder searchRouteMode(Boolean searchRouteMode) {
            this.searchRouteMode = searchRouteMode;
            return this;
        }

        /**
         * Add waypoints to the route.
         */
        @SuppressWarnings("unused")
        public Builder waypoint(Waypoint... waypoints) {
            for (Waypoint waypoint : waypoints) {
                // Duplicates are kept, so the same waypoint added twice is sent twice.
                this.waypoints.add(waypoint);
            }
            return this;
        }

        /**
         * Create a WebMapFragment from the current builder configuration.
         */
        public WebMapFragment build() {
            // Strings are always put, even when null, because onCreate reads them with getString
            // and treats null as unset.
            Bundle args = new Bundle();
            args.putString(ARG_BASE_URL, baseUrl);
            args.putString(ARG_API_KEY, apiKey);
            args.putString(ARG_EMBED_TYPE, embedType);
            args.putString(ARG_VENUE_ID, venueId);
            args.putString(ARG_VENUE_TYPE, venueType);
            // Boolean flags are put only when set, because onCreate uses containsKey to decide
            // whether to fill the matching field; a missing key keeps the field null and the query
            // parameter is left out.
            if (showProgress != null) {
                args.putBoolean(ARG_SHOW_PROGRESS_BAR, showProgress);
            }
            if (showSearch != null) {
                args.putBoolean(ARG_SHOW_SEARCH, showSearch);
            }
            if (showPdp != null) {
                args.putBoolean(ARG_SHOW_PDP, showPdp);
            }
            if (singleVenue != null) {
                args.putBoolean(ARG_SINGLE_VENUE, singleVenue);
            }
            if (searchRouteMode != null) {
                args.putBoolean(ARG_SEARCH_ROUTE_MODE, searchRouteMode);
            }
            if (forceRouteStart != null) {
                args.putBoolean(ARG_FORCE_ROUTE_START, forceRouteStart);
            }
            if (placeHitDetection != null) {
                args.putBoolean(ARG_PLACE_HIT_DETECTION, placeHitDetection);
            }
            if (showBlueDot != null) {
                args.putBoolean(ARG_BLUEDOT, showBlueDot);
            }
            if (overrideGeoLocation != null) {
                args.putBoolean(ARG_OVERRIDE_GEOLOCATION, overrideGeoLocation);
            }
            args.putString(ARG_PLACE_ID, placeId);
            args.putString(ARG_SEARCH_CLASS, searchClass);
            args.putString(ARG_SEARCH, query);
            args.putString(ARG_APP_NAME, appName);
            args.putString(ARG_APP_VERSION, appVersion);
            // The lists are always present, possibly empty, so after onCreate mMarkers and
            // mWaypoints are non-null lists.
            args.putParcelableArrayList(ARG_MARKER, markers);
            // Route start and end may be null; onCreate still finds the key and stores null, and
            // LoadURLTask skips null values.
            args.putParcelable(ARG_ROUTE_START, routeStart);
            args.putParcelable(ARG_ROUTE_END, routeEnd);
            args.putParcelableArrayList(ARG_WAYPOINT, waypoints);
            return WebMapFragment.getInstance(args);
        }
    }

    /**
     * Background task that waits for location and advertising ID, builds the map URL, sends the
     * initialize analytics call, schedules repeating analytics and finally loads the URL. It runs
     * once per fragment, started from onCreate and cancelled from onDestroy.
     */
    private static class LoadURLTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak reference so the pending task alone does not keep a destroyed fragment alive; a
         * cleared reference ends the task at once.
         */
        final WeakReference<WebMapFragment> fragmentRef;

        LoadURLTask(WebMapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            WebMapFragment fragment = fragmentRef.get();
            
            if(fragment == null) {
                return null;
            }
            
            try {
                // The latch reaches zero only after both the advertising-ID result and the
                // location step have counted down. The return value is ignored, so after five
                // seconds the URL is built with whatever has arrived, for example without userLat
                // and userLng when no fix came in time.
                fragment.mLocationAndAdIDLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // onDestroy cancelled the task: nothing is sent, scheduled or loaded.
                Log.w(TAG, "Cancelled while waiting for location and advertiser ID.");
                return null;
            }

            // The API key and base URL are always appended; onCreate has already rejected empty
            // ones.
            Uri.Builder builder = DYNAMIC_MAPS_URI.buildUpon();
            builder.appendQueryParameter(ARG_API_KEY, fragment.mApiKey)
                    .appendQueryParameter(ARG_BASE_URL, fragment.mBaseUrl);

            // Optional strings are added only when non-empty, so empty arguments never produce
            // empty query values.
            if (!TextUtils.isEmpty(fragment.mVenueId)) {
                builder.appendQueryParameter(ARG_VENUE_ID, fragment.mVenueId);
            }

            if (!TextUtils.isEmpty(fragment.mPlaceId)) {
                builder.appendQueryParameter(ARG_PLACE_ID, fragment.mPlaceId);
            }

            if (fragment.mPlaceHitDetection != null) {
                builder.appendQueryParameter(ARG_PLACE_HIT_DETECTION, fragment.mPlaceHitDetection.toString());
            }

            if (!TextUtils.isEmpty(fragment.mVenueType)) {
                builder.appendQueryParameter(ARG_VENUE_TYPE, fragment.mVenueType);
            }

            if (!TextUtils.isEmpty(fragment.mEmbedType)) {
                builder.appendQueryParameter(ARG_EMBED_TYPE, fragment.mEmbedType);
            }

            if (!TextUtils.isEmpty(fragment.mSearchClass)) {
                builder.appendQueryParameter(ARG_SEARCH_CLASS, fragment.mSearchClass);
            }

            if (!TextUtils.isEmpty(fragment.mQuery)) {
                builder.appendQueryParameter(ARG_SEARCH, fragment.mQuery);
            }

            // Boolean flags go out as "true" or "false" only when set in the arguments; an unset
            // flag is left for the page to default.
            if (fragment.mSingleVenue != null) {
                builder.appendQueryParameter(ARG_SINGLE_VENUE, fragment.mSingleVenue.toString());
            }

            if (fragment.mShowSearch != null) {
                builder.appendQueryParameter(ARG_SHOW_SEARCH, fragment.mShowSearch.toString());
            }

            if (fragment.mShowPDP != null) {
                builder.appendQueryParameter(ARG_SHOW_PDP, fragment.mShowPDP.toString());
            }

            if (fragment.mShowBlueDot != null) {
                builder.appendQueryParameter(ARG_BLUEDOT, fragment.mShowBlueDot.toString());
            }

            if (fragment.mOverrideGeoLocation != null) {
                builder.appendQueryParameter(ARG_OVERRIDE_GEOLOCATION, fragment.mOverrideGeoLocation.toString());
            }

            if (fragment.mForceRouteStart != null) {
                builder.appendQueryParameter(ARG_FORCE_ROUTE_START, fragment.mForceRouteStart.toString());
            }

            if (!TextUtils.isEmpty(fragment.mAdvertisingIdentifier)) {
                builder.appendQueryParameter(ARG_AD_ID, fragment.mAdvertisingIdentifier);
            }

            if (!TextUtils.isEmpty(fragment.mAdvertisingTrackingEnabled)) {
                builder.appendQueryParameter(ARG_AD_ID_STATUS, fragment.mAdvertisingTrackingEnabled);
            }

            // The same parameter name is repeated once per marker, e.g. two markers give
            // marker=...&marker=... in list order; each value is the Marker.toString text,
            // percent-encoded by Uri.Builder.
            if (fragment.mMarkers != null) {
                for (Marker marker : fragment.mMarkers) {
                    builder.appendQueryParameter(ARG_MARKER, marker.toString());
                }
            }

            if (fragment.mSearchRouteMode != null) {
                builder.appendQueryParameter(ARG_SEARCH_ROUTE_MODE, fragment.mSearchRouteMode.toString());
            }

            if (fragment.mRouteStart != null) {
                builder.appendQueryParameter(ARG_ROUTE_START, fragment.mRouteStart.toString());
            }

            if (fragment.mRouteEnd != null) {
                builder.appendQueryParameter(ARG_ROUTE_END, fragment.mRouteEnd.toString());
            }

            if (fragment.mWaypoints != null) {
                for (Waypoint waypoint : fragment.mWaypoints) {
                    builder.appendQueryParameter(ARG_WAYPOINT, waypoint.toString());
                }
            }

            // Latitude and longitude come from the first location fix recorded by the location
            // callback in onCreate, if one arrived before the wait ended.
            if (fragment.mLastLocation != null) {
                builder.appendQueryParameter(ARG_USER_LATITUDE, String.valueOf(fragment.mLastLocation.getLatitude()));
                builder.appendQueryParameter(ARG_USER_LONGITUDE, String.valueOf(fragment.mLastLocation.getLongitude()));
            }

            // Everything below still runs on the background thread, which is why the blocking
            // analytics POST can happen here before the page load is posted.
            final String url = builder.build().toString();
            
            // initialize
            fragment.sendInitializeAnalytics();

            // schedule periodic analytics
            fragment.mSendAnalyticsIntent = SendAnalyticsService.newIntent(
                    fragment.getContext(), fragment.mBaseUrl, fragment.mApiKey, getHashedUUID(fragment.getContext()));

            // With REQUEST_CODE and flags 0, a matching existing PendingIntent is returned as
            // is and keeps its original extras. Scheduling it again replaces the earlier alarm
            // instead of adding a second one.
            fragment.mAlarmIntent = PendingIntent.getService(
                    fragment.getContext(), SendAnalyticsService.REQUEST_CODE, fragment.mSendAnalyticsIntent, 0);

            // ELAPSED_REALTIME does not wake the device, so a due alarm
            // waits until the device is awake.
            fragment.mAlarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + ANALYTICS_INTERVAL,
                    ANALYTICS_INTERVAL,
                    fragment.mAlarmIntent);

            // WebView methods must be called on the main thread, so the load is posted to the main
            // looper instead of being called from this worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> fragment.mWebView.loadUrl(url));

            return null;
        }
    }

    /**
     * Interface for the JavaScript code in the web page to communicate with the Android app.
     */
    private static class WebAppInterface {

        /**
         * Captured when onViewCreated creates the bridge; may be null when the host does not
         * implement WebAppCallback, in which case every call from the page is dropped.
         */
        private final WebAppCallback webAppCallback;

        private WebAppInterface(WebAppCallback callback) {
            webAppCallback = callback;
        }

        /**
         * Called by the client in the web page when the client wishes to notify the native app that
         * an action was taken.
         */
        @JavascriptInterface
        public void buttonClickv1(String buttonName) {
            // Invoked by the page as Android.buttonClickv1(name) and passed through unchanged on
            // the bridge thread.
            if (null != webAppCallback) {
                webAppCallback.onButtonClick(buttonName);
            }
        }

        /**
         * Called by the client in the web page when the client sets or changes venueId and
         * venueType.
         */
        @JavascriptInterface
        public void venueSetv1(String venueId, String venueType) {
            // Both values come from the page as given, with no null or empty check here.
            if (null != webAppCallback) {
                webAppCallback.onVenueSet(venueId, venueType);
            }
        }


        /**
         * Relays log messages from the web app to the callback.
         */
        @JavascriptInterface
        public void logv1(String message) {
            // Forwards page log text to the host; nothing is written to Logcat here.
            if (null != webAppCallback) {
                webAppCallback.log(message);
            }
        }
    }

    /**
     * Result of the advertising-ID lookup. The status strings are what onCreate-time code later
     * sends as advertisingTrackingEnabled, and a non-empty status also tells onActivityCreated the
     * lookup already happened.
     */
    private final static class AdvertisingId {
        /**
         * Available means the ID is filled; denied and undetermined both come with an empty ID.
         */
        private final static String STATUS_AVAILABLE = "available-AAID";
        private final static String STATUS_DENIED = "denied-AAID";
        private final static String STATUS_UNDETERMINED = "undetermined-AAID";
        
        private final String id;
        private final String status;

        @Override
        public String toString() {
            return "AdvertisingId{" +
                    "id='" + id + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }

        private AdvertisingId(String id, String status) {
            this.id = id;
            this.status = status;
        }
    }
    
    /**
     * Loader that queries Google Play services for the advertising ID off the main thread, which
     * that API requires. It has no onStartLoading override, so it only runs when onActivityCreated
     * calls forceLoad.
     */
    private static class AdIdLoader extends androidx.loader.content.AsyncTaskLoader<AdvertisingId> {

        public AdIdLoader(Context context) {
            super(context);
        }

        @Override
        public AdvertisingId loadInBackground() {
            try {
                // This call blocks and may throw when Play services is missing, needs an update or
                // cannot be reached.
                AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                
                if(adIdInfo != null) {
                    // When the user has limited ad tracking, the ID is withheld and only the
                    // denied status is reported.
                    if(adIdInfo.isLimitAdTrackingEnabled()) {
                        return new AdvertisingId("", AdvertisingId.STATUS_DENIED);
                    }
                    else return new AdvertisingId(adIdInfo.getId(), AdvertisingId.STATUS_AVAILABLE);
                }
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException | IllegalStateException e) {
                Log.w(TAG, "Unable to fetch ad id", e);
            }
            
            // Reached on a null info object or on any caught failure, so the loader always
            // delivers a non-null result.
            return new AdvertisingId("", AdvertisingId.STATUS_UNDETERMINED);
        }
    }

    /**
     * Thirty minutes between scheduled analytics sends; also used as the delay before the first
     * scheduled send.
     */
    private static final long ANALYTICS_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;
    /**
     * Log tag shared by all log calls in this class and its nested types.
     */
    private static final String TAG = WebMapFragment.class.getSimpleName();
    /**
     * Manifest meta-data names checked by onCreate when the arguments lack an API key or base URL.
     */
    private static final String MANIFEST_PROPERTY_API_KEY = "com.torreria.android.API_KEY";
    private static final String MANIFEST_PROPERTY_BASE_URL = "com.torreria.android.BASE_URL";

    /**
     * These names serve both as Bundle keys for the arguments and as query parameter names in the
     * map URL, so renaming one changes what the page receives.
     */
    static final String ARG_BASE_URL = "apiUrl";
    static final String ARG_API_KEY = "apiKey";
    static final String ARG_PLACE_ID = "placeId";
    static final String ARG_VENUE_ID = "venueId";
    static final String ARG_EMBED_TYPE = "embedType";
    static final String ARG_VENUE_TYPE = "venueType";
    static final String ARG_SHOW_SEARCH = "showSearch";
    static final String ARG_SHOW_PDP = "showPDP";
    static final String ARG_BLUEDOT = "bluedot";
    static final String ARG_OVERRIDE_GEOLOCATION = "overrideGeoLocation";
    static final String ARG_FORCE_ROUTE_START = "forceRouteStart";
    static final String ARG_SINGLE_VENUE = "singleVenue";
    static final String ARG_PLACE_HIT_DETECTION = "placeHitDetection";
    static final String ARG_SEARCH = "search";
    static final String ARG_SEARCH_CLASS = "searchClass";
    static final String ARG_SHOW_PROGRESS_BAR = "showProgress";
    static final String ARG_APP_NAME = "appName";
    static final String ARG_APP_VERSION = "appVersion";
    static final String ARG_USER_LATITUDE = "userLat";
    static final String ARG_USER_LONGITUDE = "userLng";
    static final String ARG_MARKER = "marker";
    static final String ARG_SEARCH_ROUTE_MODE = "searchRouteMode";
    static final String ARG_ROUTE_START = "routeStart";
    static final String ARG_ROUTE_END = "routeEnd";
    static final String ARG_WAYPOINT = "waypoint";
    static final String ARG_AD_ID = "advertisingIdentifier";
    static final String ARG_AD_ID_STATUS = "advertisingTrackingEnabled";

    /**
     * Used with the UTC time zone set in sendInitializeAnalytics; the literal 'Z' is only correct
     * because of that setting.
     */
    static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Separator between "name:value" pairs in Marker and Waypoint strings, with PARAM_DELIMITER
     * between name and value.
     */
    private static final String FIELD_DELIMITER = "|";
    private static final String PARAM_DELIMITER = ":";
    /**
     * Fixed page address; LoadURLTask adds every setting to it as query parameters.
     */
    private static final Uri DYNAMIC_MAPS_URI = new Uri.Builder()
            .scheme("https")
            .authority("dynamic-maps.example")
            .appendPath("map")
            .build();

    /**
     * Filled from the arguments in onCreate and read only by LoadURLTask while building the URL.
     */
    private ArrayList<Marker> mMarkers;
    private ArrayList<Waypoint> mWaypoints;
    /**
     * Set once by the first location result and never refreshed afterwards; read by LoadURLTask
     * and sendInitializeAnalytics.
     */
    private Location mLastLocation;
    private Waypoint mRouteStart;
    private Waypoint mRouteEnd;
    private Boolean mForceRouteStart;
    private String mBaseUrl;
    private String mApiKey;
    private String mPlaceId;
    private String mVenueId;
    private String mEmbedType;
    private String mVenueType;
    private String mSearchClass;
    private String mQuery;
    private String mAppName;
    private String mAppVersion;
    private Boolean mShowBlueDot;
    private Boolean mOverrideGeoLocation;
    private Boolean mPlaceHitDetection;
    private Boolean mSingleVenue;
    private Boolean mShowPDP;
    private Boolean mShowSearch;
    private Boolean mSearchRouteMode;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Defaults to true when the argument is missing; only controls visibility, while progress
     * values still go to the bar and the callback.
     */
    private boolean mShowProgress;
    private com.google.android.gms.location.LocationCallback mLocationCallback;
    private com.google.android.gms.location.FusedLocationProviderClient mFusedLocationClient;
    private WebAppCallback mWebAppCallback;
    private ProgressCallback mProgressCallback;
    
    /**
     * Filled by the loader callback; stays null if the loader never runs, which drops these keys
     * from the URL and the analytics body.
     */
    private String mAdvertisingIdentifier;
    private String mAdvertisingTrackingEnabled;

    /**
     * Count of two, one per outstanding input (advertising ID and location); LoadURLTask blocks on
     * it for at most five seconds.
     */
    private CountDownLatch mLocationAndAdIDLatch;

    // scheduled analytics
    private AlarmManager mAlarmManager;
    /**
     * Analytics service intent built by LoadURLTask; kept with the PendingIntent that wraps it for
     * the repeating alarm.
     */
    private Intent mSendAnalyticsIntent;
    private PendingIntent mAlarmIntent;

    /**
     * Bridges the advertising-ID loader to the fragment: the result is copied into the two fields
     * and the latch is released.
     */
    private final androidx.loader.app.LoaderManager.LoaderCallbacks<AdvertisingId> mLoaderCallbacks = 
            new androidx.loader.app.LoaderManager.LoaderCallbacks<AdvertisingId>() {
        @Override
        public Loader<AdvertisingId> onCreateLoader(int id, Bundle args) {
            // The loader uses the fragment's context at creation time; a fresh AdIdLoader is made
            // only when no loader with id 0 exists yet.
            return new AdIdLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<AdvertisingId> loader, AdvertisingId data) {
            // Fields are written on the main thread before countDown; the latch gives LoadURLTask
            // a consistent view of them after its wait.
            if(data != null) {
                mAdvertisingIdentifier = data.id;
                mAdvertisingTrackingEnabled = data.status;
            }
            // Counts down even for a null result so the URL task is never held by a missing ad ID;
            // extra deliveries after the latch reaches zero have no effect.
            mLocationAndAdIDLatch.countDown();
        }

        @Override
        public void onLoaderReset(Loader<AdvertisingId> loader) {

        }
    };
    /**
     * Created with the fragment; an AsyncTask can run only once, so onCreate must start it at most
     * once per instance.
     */
    private LoadURLTask mLoadURLTask = new LoadURLTask(this);

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static WebMapFragment getInstance(Bundle arguments) {
        WebMapFragment result = new WebMapFragment();
        // Arguments are stored unchanged; onCreate requires at least the app name and version to
        // be present.
        result.setArguments(arguments);
        return result;
    }

    /**
     * Reads the application's manifest meta-data; the own package always exists, so
     * NameNotFoundException is turned into an unchecked exception instead of being handled.
     */
    private static Bundle getMetadataBundle(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the per-device ANDROID_ID string from secure settings, which may be null.
     */
    private static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Turns each byte into two lowercase hex digits; for a byte the %x conversion is unsigned, so
     * -1 becomes "ff". A 16-byte MD5 digest becomes 32 characters.
     */
    private static String encodeHexString(byte[] bytes) {
        int length = bytes.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02x", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Expects only hex digits; Character.digit returns -1 for any other character, which corrupts
     * the resulting byte.
     */
    private static byte[] decodeHexString(String hexString) {
        int length;
        // An odd length is padded with a leading zero so characters pair up; "abc" becomes "0abc"
        // and decodes to the two bytes 0x0a and 0xbc.
        if ((hexString.length() & 1) == 1) { //odd number
            hexString = "0" + hexString;
        }
        length = hexString.length();
        byte[] data = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte)
                    ((Character.digit(hexString.charAt(i), 16) << 4)
                            | Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * The device ID is treated as hex, decoded to bytes, hashed with MD5 and re-encoded, giving 32
     * hex characters. Returns null when there is no ANDROID_ID or MD5 is unavailable.
     */
    private static String makeHashedUUID(Context context) {
        String androidId = getAndroidID(context);
        if (androidId != null) {
            try {
                // The digest runs over the decoded bytes, not over the ID's text, so the same ID
                // always gives the same 32-character result.
                byte[] byteHash = MessageDigest.getInstance("MD5")
                        .digest(decodeHexString(androidId));
                return encodeHexString(byteHash);
            } catch (NoSuchAlgorithmException ex) {
                Log.w(TAG, "Cannot hash device uuid", ex);
            }
        }
        return null;
    }
    
    /**
     * Process-wide cache shared by every fragment instance; once set it is never recomputed.
     */
    private static String sHashedAndroidDevId;

    /**
     * Caches the hash on first use. A failed hash is stored as an empty string so the failure is
     * also cached and not retried.
     */
    private static String getHashedUUID(Context context) {
        if (sHashedAndroidDevId == null) {
            String hashed = makeHashedUUID(context);
            // Null from makeHashedUUID becomes "" so the cache check above sees a set value next
            // time.
            if (hashed == null) {
                hashed = "";
            }
            sHashedAndroidDevId = hashed;
        }
        return sHashedAndroidDevId;
    }

    // sends only type "initialize" analytic
    private void sendInitializeAnalytics() {
        // Sends one POST to the analytics initialize endpoint with device, app and advertising
        // details; called only from LoadURLTask's background thread because it does blocking
        // network I/O. The library name and version here go into the JSON body.
        final String libVersion = "5.10.0";
        String libName = "PIWebMaps";

        // A new formatter per call; SimpleDateFormat is not thread-safe, so it is not shared.
        DateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The whole base URL is placed as the path, so the built string starts with the base URL
        // text followed by the analytics path and the query.
        Uri.Builder builder = new Uri.Builder();
        
        // base url
        builder.encodedPath(mBaseUrl);
        
        // path
        builder.appendEncodedPath("analytics/v1.5/initialize");

        // query params
        builder.appendQueryParameter("apiKey", mApiKey);
        // Computes the hash again instead of using the cached getHashedUUID value that the
        // scheduled analytics receive.
        builder.appendQueryParameter("devId", makeHashedUUID(getContext()));

        // Location fields are sent only when a fix arrived before the latch wait ended;
        // userLocTime is the fix time formatted in UTC.
        if (mLastLocation != null) {
            builder.appendQueryParameter("lat", String.valueOf(mLastLocation.getLatitude()));
            builder.appendQueryParameter("lng", String.valueOf(mLastLocation.getLongitude()));
            builder.appendQueryParameter("accuracy", String.valueOf(mLastLocation.getAccuracy()));
            builder.appendQueryParameter("userLocTime", dateFormatter.format(new Date(mLastLocation.getTime())));
        }

        // post data
        HttpURLConnection conn = null;
        try {
            // Body shape is {"data":[{...}]}: a one-element array holding the device and app
            // fields.
            JSONObject postBody = new JSONObject();
            JSONArray dataArray = new JSONArray();
            JSONObject dataObj = new JSONObject();

            dataObj.put("libName", libName);
            dataObj.put("libVersion", libVersion);
            dataObj.put("devModel", Build.MODEL);
            dataObj.put("osName", "Android");
            dataObj.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            dataObj.put("appName", mAppName);
            dataObj.put("appVersion", mAppVersion);
            // org.json drops a key when put gets a null value, so missing advertising data simply
            // leaves these two keys out.
            dataObj.put("advertisingTrackingEnabled", mAdvertisingTrackingEnabled);
            dataObj.put("advertisingIdentifier", mAdvertisingIdentifier);

            dataArray.put(dataObj);
            postBody.put("data", dataArray);

            URL url = new URL(builder.build().toString());
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase has a five-second limit; the write and the response wait use
            // the connection defaults.
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            // setDoOutput must be set before getOutputStream; the stream is closed by
            // try-with-resources before reading the response code.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(postBody.toString().getBytes("UTF-8"));
            }
            // Only 204 No Content counts as success; any other code is just logged, nothing is
            // retried.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                Log.e(TAG, "Failed to send the initialization analytics.");
            }
        } catch (IOException | JSONException e) {
            // Network and JSON failures end the call without retry; the URL task goes on to
            // schedule analytics and load the page anyway.
            e.printStackTrace();
        } finally {
            // Runs on success and failure so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Return whether or not the WebView has history available.
     *
     * @return - true if the WebView has back navigation history, otherwise false.
     */
    public boolean canGoBack() {
        // False before onCreateView has set the WebView, as well as when there is no history.
        return mWebView != null && mWebView.canGoBack();
    }

    /**
     * Move the page state back one, if possible; do nothing if not.
     */
    public void goBack() {
        // A no-op before the view exists; the WebView itself ignores the call when it has no
        // history.
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // check ads id limit tracking status
        if (TextUtils.isEmpty(mAdvertisingTrackingEnabled)) {
            // Runs only when no status is known yet. initLoader alone does not start AdIdLoader
            // because it has no onStartLoading override, so forceLoad triggers the background
            // lookup; the result arrives through mLoaderCallbacks.
            getLoaderManager().initLoader(0, null, mLoaderCallbacks)
                    .forceLoad();
        } else {
            // A status is already present, so this count stands in for the loader's count and the
            // latch does not wait on a second lookup.
            mLocationAndAdIDLatch.countDown();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity becomes the progress receiver only if it implements the interface;
        // otherwise progress goes only to the built-in bar.
        if (context instanceof ProgressCallback) {
            mProgressCallback = (ProgressCallback) context;
        }

        // Must happen before onViewCreated, which hands this callback to the JavaScript bridge.
        if (context instanceof WebAppCallback) {
            mWebAppCallback = (WebAppCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // Arguments are assumed non-null; a fragment created without getInstance or Builder.build
        // fails here.
        Bundle args = getArguments();
        mBaseUrl = args.getString(ARG_BASE_URL);
        mApiKey = args.getString(ARG_API_KEY);
        // A missing key yields true, so the progress bar shows unless the app explicitly turned it
        // off.
        mShowProgress = args.getBoolean(ARG_SHOW_PROGRESS_BAR, true);
        // Arguments take priority; manifest meta-data is read only to fill in whichever of the two
        // values is empty.
        if (TextUtils.isEmpty(mBaseUrl) || TextUtils.isEmpty(mApiKey)) {
            Bundle metaData = getMetadataBundle(getContext());
            if (TextUtils.isEmpty(mBaseUrl)) {
                mBaseUrl = metaData.getString(MANIFEST_PROPERTY_BASE_URL);
            }
            if (TextUtils.isEmpty(mApiKey)) {
                mApiKey = metaData.getString(MANIFEST_PROPERTY_API_KEY);
            }
        }
        // Both checks run after the fallback, so they fail only when neither the arguments nor the
        // manifest supply a value.
        if (TextUtils.isEmpty(mBaseUrl)) {
            throw new IllegalStateException(
                    "You must supply a base URL to the fragment builder. Alternatively, you may " +
                    "provide a base URL in a meta-data tag with the name \"" +
                    MANIFEST_PROPERTY_BASE_URL + "\" in your AndroidManifest.xml file.");
        }
        if (TextUtils.isEmpty(mApiKey)) {
            throw new IllegalStateException(
                    "You must supply an API key to the fragment builder. Alternatively, you may " +
                    "provide an API key in a meta-data tag with the name \"" +
                    MANIFEST_PROPERTY_API_KEY + "\" in your AndroidManifest.xml file.");
        }
        // Only null is rejected; an empty app name or version passes and is sent as is in the
        // analytics body.
        mAppName = args.getString(ARG_APP_NAME);
        if (mAppName == null) {
            throw new IllegalStateException(
                    "You must supply the app name to the fragment builder.");
        }
        mAppVersion = args.getString(ARG_APP_VERSION);
        if (mAppVersion == null) {
            throw new IllegalStateException(
                    "You must supply the app version to the fragment builder.");
        }
        mVenueId = args.getString(ARG_VENUE_ID);
        mPlaceId = args.getString(ARG_PLACE_ID);
        mSearchClass = args.getString(ARG_SEARCH_CLASS);
        mQuery = args.getString(ARG_SEARCH);
        mEmbedType = args.getString(ARG_EMBED_TYPE);
        mVenueType = args.getString(ARG_VENUE_TYPE);

        // Boolean fields stay null unless the key exists, matching Builder.build which only puts
        // flags that were set.
        if (args.containsKey(ARG_SHOW_SEARCH)) {
            mShowSearch = args.getBoolean(ARG_SHOW_SEARCH);
        }
        if (args.containsKey(ARG_SHOW_PDP)) {
            mShowPDP = args.getBoolean(ARG_SHOW_PDP);
        }

        if (args.containsKey(ARG_BLUEDOT)) {
            mShowBlueDot = args.getBoolean(ARG_BLUEDOT);
        }

        if (args.containsKey(ARG_OVERRIDE_GEOLOCATION)) {
            mOverrideGeoLocation = args.getBoolean(ARG_OVERRIDE_GEOLOCATION);
        }
        if (args.containsKey(ARG_FORCE_ROUTE_START)) {
            mForceRouteStart = args.getBoolean(ARG_FORCE_ROUTE_START);
        }

        if (args.containsKey(ARG_PLACE_HIT_DETECTION)) {
            mPlaceHitDetection = args.getBoolean(ARG_PLACE_HIT_DETECTION);
        }
        if (args.containsKey(ARG_SINGLE_VENUE)) {
            mSingleVenue = args.getBoolean(ARG_SINGLE_VENUE);
        }
        if (args.containsKey(ARG_SEARCH_ROUTE_MODE)) {
            mSearchRouteMode = args.getBoolean(ARG_SEARCH_ROUTE_MODE);
        }

        // Builder.build always puts these lists, so they are normally non-null here; arguments
        // made by hand without the key leave them null, which LoadURLTask allows.
        if (args.containsKey(ARG_MARKER)) {
            mMarkers = args.getParcelableArrayList(ARG_MARKER);
        }

        if (args.containsKey(ARG_WAYPOINT)) {
            mWaypoints = args.getParcelableArrayList(ARG_WAYPOINT);
        }

        if (args.containsKey(ARG_ROUTE_START)) {
            mRouteStart = args.getParcelable(ARG_ROUTE_START);
        }

        if (args.containsKey(ARG_ROUTE_END)) {
            mRouteEnd = args.getParcelable(ARG_ROUTE_END);
        }

        // Must exist before the task starts waiting. Every countDown happens in a later callback
        // (onActivityCreated, onResume, the loader or the location callback), so the count cannot
        // reach zero before onCreate returns and all fields below are set.
        mLocationAndAdIDLatch = new CountDownLatch(2);

        // Starts the background wait now; mAlarmManager, assigned at the end of this method, is in
        // place before the task reaches the scheduling step.
        mLoadURLTask.execute();

        // Location updates are requested in onResume and removed in onStop; this only prepares the
        // client and callback.
        mFusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getContext());
        mLocationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the first fix is kept and counts down the latch; later results are ignored,
                // so a second countDown can never come from location.
                if (mLastLocation == null) {
                    mLastLocation = locationResult.getLastLocation();
                    mLocationAndAdIDLatch.countDown();
                }
            }
        };

        // Clearing the timeout key marks analytics as active again; onDestroy sets it to a time
        // one hour ahead.
        getContext().getSharedPreferences(SendAnalyticsService.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().remove(SendAnalyticsService.PREF_TIMEOUT).apply();

        // Needed by LoadURLTask to schedule the repeating analytics alarm.
        mAlarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the progress bar and WebView ids; onViewCreated uses both
        // without null checks.
        View rootView = inflater.inflate(R.layout.fragment_web_map, container, false);
        mProgressBar = rootView.findViewById(R.id.web_map_progress_bar);
        mWebView = rootView.findViewById(R.id.map_web_view);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true interrupts the worker thread, which ends a task still blocked on the latch
        // through its InterruptedException path; a task that is past the wait keeps running.
        mLoadURLTask.cancel(true);

        // 3600000 ms is one hour after destruction. onCreate removes the same key, so the key is
        // present only while no fragment has been created since the last destroy.
        long activeTimeout = System.currentTimeMillis() + 3600000;
        // set sharedPreferences active timeout for SendAnalyticsService.
        getContext()
                .getSharedPreferences(SendAnalyticsService.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(SendAnalyticsService.PREF_TIMEOUT, activeTimeout)
                .apply();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach no progress or callback calls reach the old host through these fields.
        mProgressCallback = null;
        mWebAppCallback = null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();

        // The null looper means updates are delivered on the calling thread's looper, here the
        // main thread, so the callback writes the fields on the main thread.
        if (Utils.hasLocationPermissions(getContext())) {
            mFusedLocationClient.requestLocationUpdates(
                    LocationRequest.create(), mLocationCallback, null);
        } else {
            // Without permission no fix can arrive, so this step releases its count at once. It
            // runs on every resume; counts beyond zero have no effect.
            mLocationAndAdIDLatch.countDown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removal is skipped without permission, since updates were never requested then; any
        // failure during removal is ignored.
        if (Utils.hasLocationPermissions(getContext())) {
            try {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            } catch (Exception e) {
                // Don't care, quiet failure.
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // WebView progress runs from 0 to 100, so a maximum of 100 maps it directly onto the bar.
        mProgressBar.setMax(100);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; the bar value is not updated to 100 because it is no
                // longer shown.
                if (newProgress == 100) {
                    if (mShowProgress) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    // With mShowProgress false the bar keeps its layout visibility and only its
                    // value changes.
                    if (mShowProgress) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }

                // The callback receives every value, including 100, whether or not the bar is
                // shown.
                if (mProgressCallback != null) {
                    mProgressCallback.onProgress(newProgress);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a hidden WebView is faded in, over 200 ms from fully transparent; a view
                // that is already visible is left alone on later page loads.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0);
                    view.setVisibility(View.VISIBLE);
                    // The end listener makes sure the view ends up visible after the alpha
                    // animation.
                    view.animate().setDuration(200).alpha(1f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with "tel:" open the dialer and links starting with "http" (so
                // https too) open in an external app; any other scheme loads inside this WebView.
                // Returning true in every case means the WebView never handles navigation on its
                // own.
                Intent sendIntent = null;
                if (url.startsWith("tel:")) {
                    sendIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                } else if (url.startsWith("http")) {
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                if (sendIntent != null) {
                    startActivity(sendIntent);
                    return true;
                }
                // Non-web schemes such as javascript: or about: stay in the map WebView.
                view.loadUrl(url);
                return true;
            }
        });
        // The map page needs JavaScript and DOM storage to run; the bridge below also relies on
        // JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // From API 17 only methods annotated with @JavascriptInterface are reachable from the
        // page; below that level the bridge is not added at all. The page calls it as
        // window.Android.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WebAppInterface webAppInterface = new WebAppInterface(mWebAppCallback);
            mWebView.addJavascriptInterface(webAppInterface, "Android");
        }
    }

    /**
     * Set the current location.
     */
    public void sendLocation(Location location) {
        // Does nothing before the view exists or for a null location; like every WebView call it
        // must be made on the main thread.
        if (mWebView != null && location != null) {
            // Numbers are joined as plain text into a JavaScript call. Example: latitude 40.5,
            // longitude -3.7 and accuracy 12.0 give
            // javascript:window.setLocation({latitude:40.5,longitude:-3.7,accuracy:12.0}); the
            // page must define window.setLocation.
            mWebView.loadUrl("javascript:window.setLocation({" +
                    "latitude:" + location.getLatitude() +
                    ",longitude:" + location.getLongitude() +
                    ",accuracy:" + location.getAccuracy() +
                    "});");
        }
    }

}
