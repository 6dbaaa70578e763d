/*
 * Shows a searchable list of venues, loaded either around the device's location or all at once,
 * and reports the tapped venue to the host activity. onCreate reads the arguments.
 * onActivityCreated picks the location or non-location path. loadVenues asks the view model for
 * data, and the observer passes it to handleLoadedVenues, which fills the full list and the
 * displayed list. Each search edit re-filters the full list into the displayed list, which the
 * adapter holds by reference. handleLoadedVenues touches views built in onCreateView, so data must
 * not arrive before the view exists.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torreria.PIContext;
import com.torreria.android.piinternallibs.R;
import com.torreria.feeds.VenueEntity;
import com.torreria.internal.repository.Resource;

import java.util.ArrayList;
import java.util.List;

public class VenueSelectionListFragment extends PIFragment {

    private static final String ARG_CURRENT_VENUE_ID = "current_venue_id";
    private static final String ARG_SEARCH_HINT = "search_hint";
    private static final String ARG_VENUE_TYPE = "venue_type";
    private static final String ARG_REQUEST_LOCATION = "request_location";

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * prompt.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;
    /**
     * Passed as the radius argument to loadVenuesByLatLng whenever a location is known.
     */
    private static final int DEFAULT_RADIUS_IN_MILES = 20000;

    /**
     * Every venue from the latest load, before any search text or type filtering is applied.
     */
    private final List<VenueEntity> venues = new ArrayList<>();
    /**
     * The list the adapter renders. It is cleared and refilled in place, never reassigned, because
     * the adapter keeps this same instance.
     */
    private final List<VenueEntity> filteredVenues = new ArrayList<>();

    private View progressView;
    private EditText searchEditText;
    private RecyclerView venueRecyclerView;
    private VenueAdapter venueAdapter;
    private VenueSelectionListener listener;
    private VenueListViewModel venueListViewModel;
    private VenueEntity.VenueType venueTypeFilter;
    private boolean requestLocation;

    private LocationManager mLocationManager;
    /**
     * Handles a fresh location fix by reloading venues around it, then unregisters itself so one
     * request yields at most one reload.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            loadVenues(location);
            mLocationManager.removeUpdates(mLocationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Resources without data are ignored, so the progress view stays visible until a load actually
     * delivers a list.
     */
    private Observer<Resource<List<VenueEntity>>> mVenueEntityObserver = resource -> {
        if (resource != null && resource.data != null) {
            handleLoadedVenues(resource.data);
        }
    };

    /**
     * With location enabled and permission missing, loading waits until
     * onRequestPermissionsResult. Otherwise it loads at once, using the last known location if
     * permission is held and all venues if not.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //request locations
        if (requestLocation) {
            if (!hasLocationPermissions()) {
                requestLocationPermissions();
            } else {
                getLocationAndLoadVenues(false);
            }
        } else {
            loadVenues(null);
        }
    }

    /**
     * Fails at attach time if the host does not implement VenueSelectionListener, rather than
     * failing later on the first venue tap.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (VenueSelectionListener) context;
        } catch (ClassCastException castException) {
            throw new RuntimeException(context.toString() + " must implement " +
                    VenueSelectionListener.class.getSimpleName());
        }
    }

    /**
     * Arguments are read without a null check, so the fragment must be created through
     * newInstance. requestLocation defaults to true when the key is absent, and the location
     * manager is fetched here because later lifecycle calls use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments.getSerializable(ARG_VENUE_TYPE) != null) {
            venueTypeFilter = (VenueEntity.VenueType) arguments.getSerializable(ARG_VENUE_TYPE);
        }
        venueListViewModel = ViewModelProviders.of(this).get(VenueListViewModel.class);
        requestLocation = arguments.getBoolean(ARG_REQUEST_LOCATION, true);
        mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_venue_selection_list, container, false);

        progressView = view.findViewById(R.id.venue_selection_progress);
        // Tint the progress indicator manually below API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((ProgressBar)view.findViewById(R.id.venue_loading_progress)).
                    getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        Bundle arguments = getArguments();

        String currentVenueID = arguments.getString(ARG_CURRENT_VENUE_ID);
        String searchHint = arguments.getString(ARG_SEARCH_HINT);

        venueRecyclerView = view.findViewById(R.id.venue_selection_recycler_view);
        venueRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts without distances; loadVenues switches this once it knows whether a
        // location is being used.
        venueAdapter = new VenueAdapter(filteredVenues, currentVenueID, false, venue -> listener.onVenueClick(venue));
        venueRecyclerView.setAdapter(venueAdapter);

        ImageButton nearMeButton = view.findViewById(R.id.venue_selection_near_me_button);
        // The near-me button is hidden when location use is off. Its click passes true, which may
        // prompt for permission or register for a fresh fix.
        nearMeButton.setVisibility(requestLocation? View.VISIBLE: View.GONE);
        nearMeButton.setOnClickListener(button -> getLocationAndLoadVenues(true));

        searchEditText = view.findViewById(R.id.venue_selection_search_edit_text);
        if (!TextUtils.isEmpty(searchHint)) {
            searchEditText.setHint(searchHint);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filteredVenues.clear();
                // Applies the text filter first, then the type filter. For example, typing "spr"
                // keeps venues whose store id, name, city, state or zip contains "SPR" in any
                // case, then drops venues of other types if a type was given.
                filteredVenues.addAll(filterVenuesByType(filterVenues(venues, editable.toString()), venueTypeFilter));
                venueAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Cancels any pending single update so the listener cannot fire while paused. The permission
     * check mirrors the guard used when registering.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (requestLocation && hasLocationPermissions()) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Index 0 is fine and index 1 is coarse, matching the order in
            // requestLocationPermissions. An empty result, as when the prompt is dismissed, falls
            // through to loading all venues.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                    grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getLocationAndLoadVenues(false);
            } else {
                loadVenues(null);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing before onCreateView has built the adapter. The new id is not saved into the
     * arguments, so a recreated view shows the original id again.
     */
    public void setCurrentVenueId(String venueId) {
        if (venueAdapter != null) {
            venueAdapter.currentVenueID = venueId;
            venueAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The overloads chain downward with null defaults for id, hint and type, and true for
     * requestLocation.
     */
    public static VenueSelectionListFragment newInstance(PIContext piContext) {
        return newInstance(piContext, null);
    }

    public static VenueSelectionListFragment newInstance(PIContext piContext, String currentVenueId) {
        return newInstance(piContext, currentVenueId, null);
    }

    public static VenueSelectionListFragment newInstance(PIContext piContext, String currentVenueId, String searchHint) {
        return newInstance(piContext, currentVenueId, searchHint, null);
    }

    public static VenueSelectionListFragment newInstance(PIContext piContext, String currentVenueId,
                                                         String searchHint, VenueEntity.VenueType venueType) {
        return newInstance(piContext, currentVenueId, searchHint, venueType, true);
    }

    public static VenueSelectionListFragment newInstance(PIContext piContext, String currentVenueId,
                                                         String searchHint, VenueEntity.VenueType venueType, boolean requestLocation) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PI_CONTEXT, piContext);
        args.putString(ARG_CURRENT_VENUE_ID, currentVenueId);
        args.putString(ARG_SEARCH_HINT, searchHint);
        // The type is stored only when given, so onCreate leaves venueTypeFilter null, which
        // disables type filtering.
        if (venueType != null) {
            args.putSerializable(ARG_VENUE_TYPE, venueType);
        }
        args.putBoolean(ARG_REQUEST_LOCATION, requestLocation);
        VenueSelectionListFragment fragment = new VenueSelectionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches case-insensitively by uppercasing both sides and returns a new list without changing
     * the input. An empty filter keeps every venue that has at least one of the five fields
     * non-null, because every string contains the empty string.
     */
    private static List<VenueEntity> filterVenues(List<VenueEntity> venues, String filter) {
        filter = filter.toUpperCase();
        List<VenueEntity> filteredList = new ArrayList<>();
        for (VenueEntity venue : venues) {
            if (venue.storeId != null && venue.storeId.toUpperCase().contains(filter) ||
                    venue.name != null && venue.name.toUpperCase().contains(filter) ||
                    venue.city != null && venue.city.toUpperCase().contains(filter) ||
                    venue.state != null && venue.state.toUpperCase().contains(filter) ||
                    venue.zipCode != null && venue.zipCode.toUpperCase().contains(filter)) {
                filteredList.add(venue);
            }
        }
        return filteredList;
    }

    /**
     * A null type returns the input list itself, not a copy; callers only read it through addAll.
     */
    private static List<VenueEntity> filterVenuesByType(List<VenueEntity> venues, VenueEntity.VenueType venueType) {
        if (venueType == null) {
            return venues;
        }
        List<VenueEntity> filteredList = new ArrayList<>();
        for (VenueEntity venue : venues) {
            if (venue.type == venueType) {
                filteredList.add(venue);
            }
        }
        return filteredList;
    }

    /**
     * With request true and no permission, it only prompts, and loading happens in
     * onRequestPermissionsResult. With permission, it loads at once from the passive provider's
     * last fix, which may be null and then loads all venues. When request is true it also asks for
     * one fresh fix, which reloads through the listener. Without permission and request false, it
     * loads all venues.
     */
    private void getLocationAndLoadVenues(boolean request) {
        boolean hasLocationPermission = hasLocationPermissions();
        if (request && !hasLocationPermission) {
            requestLocationPermissions();
            return;
        }
        Location lastKnownLocation = null;
        if (hasLocationPermission) {
            lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (request) {
                mLocationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, mLocationListener, null);
            }
        }
        loadVenues(lastKnownLocation);
    }

    /**
     * Re-applies the current search text and type filter so new data matches what is typed, then
     * swaps the progress view for the list.
     */
    private void handleLoadedVenues(List<VenueEntity> venueEntities) {
        venues.clear();
        venues.addAll(venueEntities);

        String filter = searchEditText.getText().toString();
        filteredVenues.clear();
        filteredVenues.addAll(filterVenuesByType(filterVenues(venues, filter), venueTypeFilter));
        venueRecyclerView.getAdapter().notifyDataSetChanged();

        progressView.setVisibility(View.GONE);
        venueRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reports true only when both fine and coarse location are granted.
     */
    private boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets the adapter's distance flag before data arrives. The flag change itself does not notify
     * the adapter, but handleLoadedVenues does, and that refresh shows or hides distances. Each
     * call observes a new LiveData tied to this fragment's lifecycle.
     */
    private void loadVenues(Location location) {
        if (location != null) {
            venueAdapter.setHasLocation(true);
            venueListViewModel.loadVenuesByLatLng(
                    mPIContext,
                    location.getLatitude(),
                    location.getLongitude(),
                    DEFAULT_RADIUS_IN_MILES
            ).observe(this, mVenueEntityObserver);
        } else {
            venueAdapter.setHasLocation(false);
            venueListViewModel.loadAllVenues(mPIContext).observe(this, mVenueEntityObserver);
        }
    }

    private void requestLocationPermissions() {
        requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        }, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Renders whatever the fragment places in the shared list it was given, marking the current
     * venue and optionally showing distances.
     */
    private static class VenueAdapter extends RecyclerView.Adapter<VenueHolder> {

        private final List<VenueEntity> venues;

        private String currentVenueID;
        private boolean hasLocation;
        private VenueHolder.Listener listener;

        VenueAdapter(List<VenueEntity> venues, String currentVenueID, boolean hasLocation, VenueHolder.Listener listener) {
            this.venues = venues;
            this.currentVenueID = currentVenueID;
            this.hasLocation = hasLocation;
            this.listener = listener;
        }

        @Override
        public VenueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_venue, parent, false);
            return new VenueHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(VenueHolder holder, int position) {
            VenueEntity venue = venues.get(position);
            // Each venue id must be non-null. A null currentVenueID simply leaves every checkmark
            // hidden.
            holder.bind(venue, venue.id.equals(currentVenueID), hasLocation);
        }

        @Override
        public int getItemCount() {
            return venues.size();
        }

        private void setHasLocation(boolean hasLocation) {
            this.hasLocation = hasLocation;
        }

    }

    /**
     * Binds one venue row and forwards taps to the listener supplied by the adapter.
     */
    private static class VenueHolder extends RecyclerView.ViewHolder {

        private final Listener listener;

        private VenueHolder(View itemView, Listener listener) {
            super(itemView);
            this.listener = listener;
        }

        private void bind(VenueEntity venue, boolean currentVenue, boolean hasLocation) {
            ((TextView)itemView.findViewById(R.id.list_item_venue_name)).setText(venue.name);
            itemView.findViewById(R.id.list_item_venue_checkmark).setVisibility(currentVenue? View.VISIBLE: View.GONE);
            TextView distanceTextView = itemView.findViewById(R.id.list_item_venue_distance);
            if (hasLocation) {
                // Converts the distance from metres to miles for the x_mi string, for example
                // 3218.68 becomes 2.0.
                distanceTextView.setText(itemView.getContext().getString(R.string.x_mi, (venue.distance / 1609.34)));
                distanceTextView.setVisibility(View.VISIBLE);
                // Row height is set on every bind, in both branches, because recycled holders may
                // have been sized for the other case.
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.height = (int) itemView.getContext().getResources().getDimension(R.dimen.double_line_list_height);
                itemView.setLayoutParams(lp);
            } else {
                distanceTextView.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.height = (int) itemView.getContext().getResources().getDimension(R.dimen.single_line_list_height);
                itemView.setLayoutParams(lp);
            }
            // The click listener is replaced on each bind so a recycled row reports its current
            // venue, not an earlier one.
            itemView.setOnClickListener(view -> listener.onVenueClick(venue));
        }

        private interface Listener {
            void onVenueClick(VenueEntity venue);
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces, to receive the tapped venue.
     */
    public interface VenueSelectionListener {
        void onVenueClick(VenueEntity venue);
    }

}
