/*
 * Shows a WebMapFragment built from options that a caller collects with IntentBuilder. build
 * stores every option in one Bundle under a single extra, and onCreate hands that Bundle unchanged
 * to WebMapFragment.getInstance. The keys written in build must therefore be the ones the fragment
 * reads. Callers start this activity with the intent returned by IntentBuilder.build.
 */
package com.torreria.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class WebMapActivity extends AppCompatActivity {
    /**
     * Key shared by build, which writes the options Bundle, and onCreate, which reads it back.
     */
    private static final String EXTRA_ARGS = "fragment-args";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_map);

		// A recreated activity keeps the fragment that the fragment manager restores.
		if (savedInstanceState == null) {
			// The fragment goes into android.R.id.content. If the intent carries no options
			// Bundle, getBundleExtra yields null and that null is passed on to getInstance.
			getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, WebMapFragment.getInstance(getIntent().getBundleExtra(EXTRA_ARGS)))
                    .commit();
		}
	}

	/**
	 * Setters overwrite their value and return this for chaining, except markers and waypoint,
	 * which append.
	 */
	public final static class IntentBuilder {
		private String apiKey;
		private String searchClass;
		private String query;
		private String placeId;
		private String venueId;
		private String venueType;
		/**
		 * The lists start empty, so build always stores a list, possibly an empty one.
		 */
		private ArrayList<WebMapFragment.Marker> markers = new ArrayList<>();
		private ArrayList<WebMapFragment.Waypoint> waypoints = new ArrayList<>();
		private String baseUrl;
		private String embedType;
		/**
		 * Boolean objects rather than primitives, so an option never set stays null and build
		 * leaves its key out of the Bundle.
		 */
		private Boolean showSearch;
		private Boolean showPDP;
		private Boolean singleVenue;
		private Boolean searchRouteMode;
		private Boolean forceRouteStart;
		private Boolean placeHitDetection;
		private String appName;
		private String appVersion;
		private WebMapFragment.Waypoint routeStart;
		private WebMapFragment.Waypoint routeEnd;

		/**
		 * Each call appends, so markers(a) followed by markers(b) holds both; calling with no
		 * arguments adds nothing.
		 */
		public IntentBuilder markers(WebMapFragment.Marker... markers) {
		    for (WebMapFragment.Marker marker : markers) {
                this.markers.add(marker);
            }
		    return this;
        }

        /**
         * Appends like markers. These waypoints stay separate from routeStart and routeEnd, which
         * are stored under their own keys.
         */
        public IntentBuilder waypoint(WebMapFragment.Waypoint... waypoints) {
		    for (WebMapFragment.Waypoint waypoint : waypoints) {
                this.waypoints.add(waypoint);
            }
		    return this;
        }

		public IntentBuilder apiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		public IntentBuilder searchClass(String searchClass) {
			this.searchClass = searchClass;
			return this;
		}

		public IntentBuilder query(String query) {
			this.query = query;
			return this;
		}

		public IntentBuilder placeId(String placeId) {
			this.placeId = placeId;
			return this;
		}

		public IntentBuilder venueId(String venueId) {
			this.venueId = venueId;
			return this;
		}

		public IntentBuilder venueType(String venueType) {
			this.venueType = venueType;
			return this;
		}

		public IntentBuilder baseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
			return this;
		}

		public IntentBuilder embedType(String embedType) {
			this.embedType = embedType;
			return this;
		}

		public IntentBuilder showSearch(Boolean showSearch) {
		    this.showSearch = showSearch;
		    return this;
		}

		public IntentBuilder showPDP(Boolean showPDP) {
		    this.showPDP = showPDP;
		    return this;
		}

        public IntentBuilder singleVenue(Boolean singleVenue) {
            this.singleVenue = singleVenue;
            return this;
        }

        public IntentBuilder searchRouteMode(Boolean searchRouteMode) {
            this.searchRouteMode = searchRouteMode;
            return this;
        }

        public IntentBuilder forceRouteStart(Boolean forceRouteStart) {
            this.forceRouteStart = forceRouteStart;
            return this;
        }

        public IntentBuilder placeHitDetection(Boolean placeHitDetection) {
            this.placeHitDetection = placeHitDetection;
            return this;
        }

        public IntentBuilder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public IntentBuilder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * A single waypoint held apart from the waypoints list and stored under ARG_ROUTE_START.
         */
        public IntentBuilder routeStart(WebMapFragment.Waypoint routeStart) {
            this.routeStart = routeStart;
            return this;
        }

        public IntentBuilder routeEnd(WebMapFragment.Waypoint routeEnd) {
            this.routeEnd = routeEnd;
            return this;
        }

        /**
         * Several bundle keys differ from the setter names: baseUrl becomes "apiUrl", query
         * becomes "search", and the lists go under the singular "marker" and "waypoint". These
         * are the keys WebMapFragment reads.
         */
        public Intent build(Context packageContext) {
			Intent intent = new Intent(packageContext, WebMapActivity.class);
			Bundle args = new Bundle();
			// String and Parcelable options are put even when null, so their keys are always
			// present.
			args.putString(WebMapFragment.ARG_BASE_URL, baseUrl);
			args.putString(WebMapFragment.ARG_API_KEY, apiKey);
			args.putString(WebMapFragment.ARG_VENUE_ID, venueId);
			args.putString(WebMapFragment.ARG_PLACE_ID, placeId);
			args.putString(WebMapFragment.ARG_VENUE_TYPE, venueType);
			args.putString(WebMapFragment.ARG_EMBED_TYPE, embedType);
			// Boolean options are put only when set: showSearch(false) stores false, while never
			// calling showSearch leaves ARG_SHOW_SEARCH absent.
			if (showSearch != null) args.putBoolean(WebMapFragment.ARG_SHOW_SEARCH, showSearch);
			if (showPDP != null) args.putBoolean(WebMapFragment.ARG_SHOW_PDP, showPDP);
			if (singleVenue != null) args.putBoolean(WebMapFragment.ARG_SINGLE_VENUE, singleVenue);
			if (searchRouteMode != null) args.putBoolean(WebMapFragment.ARG_SEARCH_ROUTE_MODE, searchRouteMode);
			if (forceRouteStart != null) args.putBoolean(WebMapFragment.ARG_FORCE_ROUTE_START, forceRouteStart);
            if (placeHitDetection != null) args.putBoolean(WebMapFragment.ARG_PLACE_HIT_DETECTION, placeHitDetection);
			args.putString(WebMapFragment.ARG_SEARCH_CLASS, searchClass);
			args.putString(WebMapFragment.ARG_SEARCH, query);
			args.putString(WebMapFragment.ARG_APP_NAME, appName);
			args.putString(WebMapFragment.ARG_APP_VERSION, appVersion);
			args.putParcelable(WebMapFragment.ARG_ROUTE_START, routeStart);
			args.putParcelable(WebMapFragment.ARG_ROUTE_END, routeEnd);
			args.putParcelableArrayList(WebMapFragment.ARG_MARKER, markers);
			args.putParcelableArrayList(WebMapFragment.ARG_WAYPOINT, waypoints);
			// All options travel as one nested Bundle, which onCreate reads back with
			// getBundleExtra.
			intent.putExtra(EXTRA_ARGS, args);
			return intent;
		}
    }
}
