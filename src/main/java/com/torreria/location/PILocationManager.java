package com.torreria.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.torreria.PIContext;
import com.torreria.feeds.VenueEntity;
import com.torreria.internal.repository.Resource;
import com.torreria.location.geofence.VenueProximityInfo;
import com.torreria.location.geofence.VenueProximityListener;
import com.torreria.maps.PILocation;
import com.torreria.net.requestor.PIError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the application's location providers: while started, every location one of them delivers
 * goes to the location listeners, and each venue whose proximity state the location changes is
 * reported to the proximity listeners. The venues come from the PIContext's venue repository.
 */
public class PILocationManager {

    /** Verbose logging of what the providers detect. */
    public static boolean LOGV = false;

    private static final long UPDATE_INTERVAL_MS = 1000L;
    /**
     * The proximity radii VenueProximityFenceUtil draws, in meters: the venue's own circle, and the
     * exit ring this far outside the geofence. The geofence itself is the near ring.
     */
    private static final int VENUE_RADIUS = 100;
    private static final int EXIT_RADIUS = 400;

    private static PILocationManager sInstance;

    private final Context context;
    private final PIContext piContext;
    private final List<PILocationProvider> providers = new ArrayList<>();
    private final List<PILocationListener> locationListeners = new ArrayList<>();
    private final List<VenueProximityListener> proximityListeners = new ArrayList<>();
    /** Venue id to its last state; a venue not in it is out of venue. Cleared by stop(). */
    private final Map<String, VenueProximityInfo.State> venueStates = new HashMap<>();
    private List<VenueEntity> venues = Collections.emptyList();
    private LiveData<Resource<List<VenueEntity>>> venueData;

    private final Observer<Resource<List<VenueEntity>>> venueObserver = resource -> {
        if (resource.data != null) {
            venues = resource.data;
        }
    };

    private final PILocationListener providerListener = new PILocationListener() {
        @Override
        public void onLocationChanged(PILocation location) {
            for (PILocationListener listener : new ArrayList<>(locationListeners)) {
                listener.onLocationChanged(location);
            }
            updateProximity(location);
        }

        @Override
        public void onPILocationManagerError(PIError error) {
            for (PILocationListener listener : new ArrayList<>(locationListeners)) {
                listener.onPILocationManagerError(error);
            }
        }
    };

    /** The manager of the context's application and PIContext; one for another PIContext stops. */
    public static synchronized PILocationManager getInstance(Context context, PIContext piContext) {
        if (sInstance == null || sInstance.context != context.getApplicationContext() || sInstance.piContext != piContext) {
            if (sInstance != null && sInstance.context == context.getApplicationContext()) {
                sInstance.stop();
            }
            sInstance = new PILocationManager(context.getApplicationContext(), piContext);
        }
        return sInstance;
    }

    private PILocationManager(Context context, PIContext piContext) {
        this.context = context;
        this.piContext = piContext;
    }

    /** Replaces the providers with the platform's providers of these names (LocationManager.GPS_PROVIDER, ...). */
    public void providers(String... names) {
        PILocationProvider[] platformProviders = new PILocationProvider[names.length];
        for (int i = 0; i < names.length; i++) {
            platformProviders[i] = new PlatformProvider(context, names[i]);
        }
        providers(platformProviders);
    }

    /** Replaces the providers; the previous ones are stopped. */
    public void providers(PILocationProvider... providers) {
        for (PILocationProvider provider : this.providers) {
            provider.disableLocation();
            provider.removeLocationListener(providerListener);
        }
        this.providers.clear();
        Collections.addAll(this.providers, providers);
    }

    public void addLocationListener(PILocationListener listener) {
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
    }

    public void removeLocationListener(PILocationListener listener) {
        locationListeners.remove(listener);
    }

    public void addProximityAlert(VenueProximityListener listener) {
        if (!proximityListeners.contains(listener)) {
            proximityListeners.add(listener);
        }
    }

    public void removeProximityAlert(VenueProximityListener listener) {
        proximityListeners.remove(listener);
    }

    /** Starts the providers and loads the venues. A provider that cannot start is reported as an error. */
    public void start() {
        if (venueData == null) {
            venueData = piContext.getVenueRepository(context).getAllVenues();
            venueData.observeForever(venueObserver);
        }
        for (PILocationProvider provider : providers) {
            provider.addLocationListener(providerListener);
            if (!provider.enableLocation()) {
                providerListener.onPILocationManagerError(new PIError("Location provider could not be enabled: " + provider));
            }
        }
    }

    public void stop() {
        for (PILocationProvider provider : providers) {
            provider.disableLocation();
            provider.removeLocationListener(providerListener);
        }
        if (venueData != null) {
            venueData.removeObserver(venueObserver);
            venueData = null;
        }
        venueStates.clear();
    }

    /**
     * A venue is IN_VENUE_CONFIRMED within its venue circle and NEAR_VENUE within its geofence;
     * once near, it stays NEAR_VENUE until the location is past the exit ring.
     */
    private void updateProximity(PILocation location) {
        float[] meters = new float[1];
        for (VenueEntity venue : venues) {
            Location.distanceBetween(location.lat, location.lng, venue.latitude, venue.longitude, meters);
            VenueProximityInfo.State last = venueStates.get(venue.id);
            if (last == null) {
                last = VenueProximityInfo.State.OUT_OF_VENUE;
            }
            VenueProximityInfo.State state;
            if (meters[0] <= VENUE_RADIUS) {
                state = VenueProximityInfo.State.IN_VENUE_CONFIRMED;
            } else if (meters[0] <= venue.geofence
                    || meters[0] <= venue.geofence + EXIT_RADIUS && last != VenueProximityInfo.State.OUT_OF_VENUE) {
                state = VenueProximityInfo.State.NEAR_VENUE;
            } else {
                state = VenueProximityInfo.State.OUT_OF_VENUE;
            }
            if (state != last) {
                venueStates.put(venue.id, state);
                for (VenueProximityListener listener : new ArrayList<>(proximityListeners)) {
                    listener.onVenueProximityStateChanged(new VenueProximityInfo(venue, state));
                }
            }
        }
    }

    /** A provider of the platform's LocationManager, delivering on the main thread. */
    private static class PlatformProvider implements PILocationProvider, android.location.LocationListener {
        private final LocationManager locationManager;
        private final String name;
        private PILocationListener listener;

        PlatformProvider(Context context, String name) {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            this.name = name;
        }

        @Override
        public void addLocationListener(PILocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void removeLocationListener(PILocationListener listener) {
            if (this.listener == listener) {
                this.listener = null;
            }
        }

        /** @return false without the permission the provider needs, or when the device has no such provider */
        @Override
        public boolean enableLocation() {
            try {
                locationManager.requestLocationUpdates(name, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
                return true;
            } catch (SecurityException | IllegalArgumentException e) {
                return false;
            }
        }

        @Override
        public void disableLocation() {
            locationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(new PILocation(location, 0));
            }
        }

        // Abstract on the older platforms this runs on (minSdk 21).
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
