/*
 * Robolectric shadows: Play services report present, and fused location keeps a static fix and
 * callbacks that tests feed via deliver.
 */
package com.torreria.android;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device's Google Play services, a host these machines lack: Robolectric shadows,
 * applied with {@code @Config(shadows = {PlayServicesShadows.Available.class,
 * PlayServicesShadows.FusedClient.class})}.
 */
public final class PlayServicesShadows {

    @Implements(GoogleApiAvailability.class)
    public static class Available {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class FusedClient {
        public static Location last;
        public static final List<LocationCallback> callbacks = new ArrayList<>();

        public static void deliver(Location fix) {
            last = fix;
            for (LocationCallback callback : new ArrayList<>(callbacks)) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            }
        }

        @Implementation
        protected Task<Location> getLastLocation() {
            return Tasks.forResult(last);
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            // Ignores request and looper; deliver calls callbacks directly, whereas the real
            // client uses the looper.
            callbacks.add(callback);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            callbacks.remove(callback);
            return Tasks.forResult(null);
        }
    }
}
