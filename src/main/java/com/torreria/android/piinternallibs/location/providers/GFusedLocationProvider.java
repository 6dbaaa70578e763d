/*
 * Adapts the fused location client to PILocationProvider. addLocationListener keeps a single
 * listener, enableLocation starts high-accuracy updates at the one-second interval, and the shared
 * callback forwards each result's last location to whichever listener is set when the result
 * arrives. disableLocation stops updates by passing the same callback object that enableLocation
 * registered. Adding a second listener replaces the first.
 */
package com.torreria.android.piinternallibs.location.providers;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.torreria.location.PILocationListener;
import com.torreria.location.PILocationProvider;
import com.torreria.maps.PILocation;
import com.torreria.net.requestor.PIError;

/**
 * A location provider on Play services' fused location client, delivering on the main thread. A
 * request the client refuses (no permission, no Play services) reaches the listener as an error.
 */
public class GFusedLocationProvider implements PILocationProvider {

    private static final long UPDATE_INTERVAL_MS = 1000L;

    private final FusedLocationProviderClient client;
    private PILocationListener listener;

    /**
     * The listener is read at delivery time; the null check drops results that arrive after the
     * listener was removed but before updates stop.
     */
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (listener != null) {
                listener.onLocationChanged(new PILocation(result.getLastLocation(), 0));
            }
        }
    };

    public GFusedLocationProvider(Context context) {
        client = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    public void addLocationListener(PILocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeLocationListener(PILocationListener listener) {
        // Compares by identity, so removing a listener other than the current one leaves the
        // current one in place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public boolean enableLocation() {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL_MS);
        // Results are delivered on the main looper. A refusal is reported later and
        // asynchronously, through the failure listener below.
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                .addOnFailureListener(e -> {
                    if (listener != null) {
                        listener.onPILocationManagerError(new PIError("Fused location updates failed: " + e.getMessage()));
                    }
                });
        // Returns true whatever happens to the request; a failure reaches the caller only through
        // onPILocationManagerError.
        return true;
    }

    @Override
    public void disableLocation() {
        // Must be the same callback instance given to requestLocationUpdates, or the updates would
        // not stop.
        client.removeLocationUpdates(callback);
    }
}
