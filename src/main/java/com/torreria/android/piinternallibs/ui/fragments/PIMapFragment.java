/*
 * Hosts a venue map view and relays its events to the attaching activity. The activity must
 * implement IMapListener and may also implement IRouteListener; onAttach captures them and
 * onDetach clears them. onViewCreated builds a MapController with two internal listeners that
 * toggle the progress bar and then forward each event to the host when one is attached. onResume
 * asks the controller to load the venue id read from the arguments in onCreate. Because onResume
 * and the location update methods use the controller, they depend on onViewCreated having run
 * first.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torreria.PIContext;
import com.torreria.android.piinternallibs.R;
import com.torreria.android.piinternallibs.map.IMapController;
import com.torreria.android.piinternallibs.map.IMapListener;
import com.torreria.android.piinternallibs.map.IRouteListener;
import com.torreria.android.piinternallibs.map.MapController;
import com.torreria.android.piinternallibs.map.PIMapView;
import com.torreria.android.piinternallibs.ui.CustomProgressBar;
import com.torreria.maps.MapView;
import com.torreria.maps.Marker;
import com.torreria.maps.OnLongPressListener;
import com.torreria.maps.OnMarkerClickListener;
import com.torreria.maps.OnZoneLoadCallback;
import com.torreria.maps.OnZoneSelectorZoneChangeListener;
import com.torreria.maps.PIMapError;
import com.torreria.maps.Place;
import com.torreria.maps.Venue;
import com.torreria.maps.Zone;
import com.torreria.maps.model.CameraPosition;
import com.torreria.nav.Route;

import java.util.List;

/**
 * PIMapFragment
 * <p>Displays a {@link MapView} view and listens for map events.</p>
 * <p>must be constructed with {@link #newInstance(PIContext, String)} to use the provided venue ID.</p>
 */
public class PIMapFragment extends PIFragment implements OnMarkerClickListener,
        IMapController, OnZoneLoadCallback, OnZoneSelectorZoneChangeListener,
        OnLongPressListener {

    /**
     * Chooses how setZone moves the camera; SWAP_IF_STACKED differs from DEFAULT only when the
     * current zone is geospatially similar to the target zone.
     */
    public enum ZoneChangeCameraBehavior {
        DEFAULT,
        SWAP_IF_STACKED
    }

    /**
     * Argument key for the venue id; onCreate throws if an arguments bundle is present but lacks
     * this key.
     */
    protected final static String ARG_VENUE_ID = "venue_id";

    protected PIMapView mVenueMap;
    protected CustomProgressBar mCustomProgressBar;
    protected String mVenueId;

    /**
     * Venue id seen at the previous onResume; it is null until the first resume, which forces the
     * first load.
     */
    protected String mPreviousVenueId;

    /**
     * Container view that setMapYOffset translates.
     */
    protected View mLayout;

    protected MapController mMapController;
    protected IMapListener mMapListener;
    protected IRouteListener mRouteListener;
    /**
     * Last route delivered to the internal route listener, stored even when no host route listener
     * is attached.
     */
    protected Route mCurrentRoute;

    /**
     * Height of the display, used to translate the map layout vertically in
     * {@link #setMapYOffset(float)}.
     */
    private Integer mWindowHeight;

    /**
     * New instance of fragment.
     *
     * @param piContext PI context passed to the fragment
     * @param venueId venue to load
     * @return the new fragment
     */
    public static PIMapFragment newInstance(PIContext piContext, String venueId) {
        PIMapFragment fragment = new PIMapFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PI_CONTEXT, piContext);
        bundle.putString(ARG_VENUE_ID, venueId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The route listener is optional and is only checked when the host already implements
        // IMapListener; a host without IMapListener fails immediately with a RuntimeException.
        if (context instanceof IMapListener) {
            mMapListener = (IMapListener) context;
            if (context instanceof IRouteListener) {
                mRouteListener = (IRouteListener) context;
            }
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IMapListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments bundle at all the check is skipped and mVenueId stays null; with a
        // bundle that lacks the key, creation fails.
        if (args != null) {
            mVenueId = args.getString(ARG_VENUE_ID);

            if (mVenueId == null) {
                throw new IllegalArgumentException(String.format("%s fragment argument must be set",
                        ARG_VENUE_ID));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pimap, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host references turns every forwarded callback from the internal listeners
        // into a no-op after detach, while the controller may still invoke them.
        mMapListener = null;
        mRouteListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on the first resume, when the venue id changed since the last resume, or when
        // the controller has not reached LOADED; for example, resuming again on the same venue
        // after a successful load skips loading. mPreviousVenueId is updated afterwards whether or
        // not a load ran.
        if (mPreviousVenueId == null
                || !mVenueId.equals(mPreviousVenueId)
                || mMapController.getLoadingState() != MapController.LoadingState.LOADED) {
            loadVenue();
        }
        mPreviousVenueId = mVenueId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLayout = view.findViewById(R.id.main_content);

        mVenueMap = view.findViewById(R.id.venue_map);
        mCustomProgressBar = view.findViewById(R.id.progress);

        mVenueMap.setOnLongPressListener(this);

        // The controller receives the internal listeners rather than the host's, so progress bar
        // updates still happen and a detached host is skipped.
        mMapController = new MapController(getContext(), mPIContext, mMapListenerInternal,
                mRouteListenerInternal, mVenueMap);
        mVenueMap.setOnMarkerClickListener(this);
        mVenueMap.setOnZoneSelectorChangeListener(this);
        mVenueMap.setOnZoneLoadCallback(this);

        // Captured once here; if no window manager is available it stays null and setMapYOffset
        // does nothing.
        mWindowHeight = getWindowHeight();
    }

    private void loadVenue() {
        mMapController.loadVenue(getContext(), getActivity(), mVenueId);
    }

    /**
     * Helper to get the size of our display so we can do translation calculations.
     *
     * @return display height, or null if no window manager is available
     */
    private Integer getWindowHeight() {
        // Reads the display size in pixels through the activity's WindowManager and returns only
        // the height; getActivity is dereferenced directly, so the fragment must be attached.
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.y;
        }
        return null;
    }

    /**
     * Route events from the controller; each is forwarded to the host route listener only when one
     * is attached.
     */
    protected final IRouteListener mRouteListenerInternal = new IRouteListener() {

        @Override
        public void onBeforeRouteMarkerLoad() {
            if (mRouteListener != null) {
                mRouteListener.onBeforeRouteMarkerLoad();
            }
        }

        @Override
        public void onRouteError(PIMapError error) {
            if (mRouteListener != null) {
                mRouteListener.onRouteError(error);
            }
        }

        @Override
        public void onRouteLoaded(Route route) {
            if (mRouteListener != null) {
                mRouteListener.onRouteLoaded(route);
            }

            mCurrentRoute = route;
        }
    };

    /**
     * Map events from the controller: load start shows the progress bar, load success or error
     * hides it, and every event is then forwarded to the host map listener when one is attached.
     */
    protected final IMapListener mMapListenerInternal = new IMapListener() {

        @Override
        public void onError(String error, Exception e) {
            mCustomProgressBar.show(false, false);

            if (mMapListener != null) {
                mMapListener.onError(error, e);
            }
        }

        @Override
        public void onMapLoaded(Venue venue) {
            mCustomProgressBar.show(false, false);

            if (mMapListener != null) {
                mMapListener.onMapLoaded(venue);
            }
        }

        @Override
        public void onMarkerAdd(String markerId, Marker marker) {
            if (mMapListener != null) {
                mMapListener.onMarkerAdd(markerId, marker);
            }
        }

        @Override
        public void onNewZoneSelected(Zone zone) {
            if (mMapListener != null) {
                mMapListener.onNewZoneSelected(zone);
            }
        }

        @Override
        public void onPlacesLoaded(List<Place> places) {
            if (mMapListener != null) {
                mMapListener.onPlacesLoaded(places);
            }
        }

        @Override
        public void onPlacesLoadedError(Exception e) {
            if (mMapListener != null) {
                mMapListener.onPlacesLoadedError(e);
            }
        }

        @Override
        public void onPreMapLoad() {
            // Shown with both flags true here, unlike zone loads, which pass false as the second
            // flag.
            mCustomProgressBar.show(true, true);

            if (mMapListener != null) {
                mMapListener.onPreMapLoad();
            }
        }

        @Override
        public void onZoneChange(Zone zone) {
            if (mMapListener != null) {
                mMapListener.onZoneChange(zone);
            }
        }
    };

    /**
     * Map view zone callbacks drop the MapView argument and reuse the internal listener, so they
     * reach the host the same way controller events do.
     */
    @Override
    public void onNewZoneSelected(MapView mapView, Zone zone) {
        mMapListenerInternal.onNewZoneSelected(zone);
    }

    @Override
    public void onZoneChange(MapView mapView, Zone zone) {
        mMapListenerInternal.onZoneChange(zone);
    }

    @Override
    public void preZoneLoad(String zoneId, int zoneNumber, int zoneCount) {
        // Zone loads only toggle the progress bar and do not notify the host.
        mCustomProgressBar.show(true, false);
    }

    @Override
    public void postZoneLoad(String zoneId, int zoneNumber, int zoneCount) {
        mCustomProgressBar.show(false, false);
    }

    /**
     * Sets the background color of the {@link MapView}.
     *
     * @param color to set as background
     */
    public void setBackgroundColor(int color) {
        mVenueMap.setBackgroundColor(color);
    }

    // Moves the map layout vertically by the given fraction of the window height.
    public void setMapYOffset(float offsetRatio) {
        // Example: with a window height of 2000 pixels and a ratio of 0.25, the layout's Y becomes
        // 500; a ratio of 0 puts it back at the top. Before onViewCreated, or when the height is
        // unknown, nothing moves.
        if (mWindowHeight != null) {
            mLayout.setY(mWindowHeight * offsetRatio);
        }
    }

    /**
     * Because we may have multiple zones stacked on top of another, we added the ability to set
     * the behavior of the camera movement accordingly.
     * <p>
     * DEFAULT: animates the camera to the zone using the zone selector,
     * SWAP_IF_STACKED: moves the camera to a stacked zone without animating, keeping the
     * current camera position
     *
     * @param zone                 to set
     * @param cameraBehavior       behavior
     */
    public void setZone(Zone zone, ZoneChangeCameraBehavior cameraBehavior) {
        // Trace: with SWAP_IF_STACKED, a current zone present and isGeospatiallySimilar true, the
        // flag turns false and the camera jumps by copying the current position with only the zone
        // replaced. With DEFAULT, no current zone, or a zone that is not similar, the camera is
        // animated through the zone selector to a position built from the zone alone.
        boolean callAnimation = true;

        Zone currentZone = mVenueMap.getCurrentZone();

        if (cameraBehavior == ZoneChangeCameraBehavior.SWAP_IF_STACKED
                && currentZone != null && currentZone.isGeospatiallySimilar(zone)) {
            callAnimation = false;
        }

        if (!callAnimation) {
            CameraPosition position = new CameraPosition.Builder(
                    mVenueMap.getCameraPosition()).zone(zone).build();
            mVenueMap.moveCamera(position, null);
        } else {
            CameraPosition position = CameraPosition.createWith(zone, true).build();
            mVenueMap.animateCameraWithZoneSelector(position, null);
        }
    }

    @Override
    public void onMarkerClick(Marker marker, PointF screenCoord, PointF latLngCoord) {

    }

    @Override
    public void onLongPressEvent(PointF pointInZone) {
    }

    @Override
    public void updateBearing(float bearing) {
        // Both location updates go straight to the controller, so they must not be called before
        // onViewCreated; a location update drives the blue dot.
        mMapController.updateBearing(bearing);
    }

    @Override
    public void updateLocation(Location loc) {
        mMapController.updateBlueDot(loc);
    }
}
