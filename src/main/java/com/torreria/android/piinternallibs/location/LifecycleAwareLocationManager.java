/*
 * Wraps a PILocationManager so that location updates and venue proximity alerts follow an Android
 * lifecycle. The Builder gathers listeners, providers and the lifecycle, and build() configures
 * the shared manager before creating the wrapper. On ON_START the listeners are registered and the
 * manager started, but only after enable() has been called. On ON_STOP the listeners are removed
 * and the manager stopped.
 */
package com.torreria.android.piinternallibs.location;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.torreria.PIContext;
import com.torreria.location.PILocationListener;
import com.torreria.location.PILocationManager;
import com.torreria.location.PILocationProvider;
import com.torreria.location.geofence.VenueProximityListener;

public class LifecycleAwareLocationManager implements LifecycleObserver {

  private static final String TAG = "LALocationManager";

  @NonNull private final Lifecycle lifecycle;
  @NonNull private final PILocationManager piLocationManager;

  private final PILocationListener locationListener;
  private final VenueProximityListener venueProximityListener;

  /**
   * Gates start(); it is set only by enable() and is never cleared here.
   */
  private boolean enabled = false;

  // region Public Action Controls
  public static final class Builder {

    private final Context context;
    private final PIContext piContext;

    private PILocationManager piLocationManager;
    private Lifecycle lifecycle;
    private PILocationListener locationListener;
    private String[] providerNames;
    private PILocationProvider[] providers;
    private VenueProximityListener venueProximityListener;

    public Builder(@NonNull final Context context, @NonNull final PIContext piContext) {
      this.context = context;
      this.piContext = piContext;
    }

    /**
     * The manager comes from getInstance, so its provider settings apply to that instance. When
     * both forms are given, the provider names are applied before the provider objects.
     */
    public LifecycleAwareLocationManager build() {
      piLocationManager = PILocationManager.getInstance(this.context, piContext);

      if (providerNames != null) {
        piLocationManager.providers(providerNames);
      }

      if (providers != null) {
        piLocationManager.providers(providers);
      }

      return new LifecycleAwareLocationManager(this);
    }

    public Builder lifecycle(@Nullable final Lifecycle lifecycle) {
      this.lifecycle = lifecycle;
      return this;
    }

    public Builder locationListener(@Nullable final PILocationListener locationListener) {
      this.locationListener = locationListener;
      return this;
    }

    public Builder providers(@NonNull final String... names) {
      providerNames = names;
      return this;
    }

    public Builder venueProximityListener(@Nullable final VenueProximityListener venueProximityListener) {
      this.venueProximityListener = venueProximityListener;
      return this;
    }

    public Builder providers(@NonNull final PILocationProvider... providers) {
      this.providers = providers;
      return this;
    }
  }

  /**
   * Starts the application's location request service
   */
  @SuppressWarnings("unused")
  @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
  private void start() {
    // An ON_START that arrives before enable() does nothing; enable() makes up for the missed
    // event.
    if (enabled) {
      if (locationListener != null) {
        // Listeners are added before start() so that the first updates reach them.
        piLocationManager.addLocationListener(locationListener);
      }
      if (venueProximityListener != null) {
        piLocationManager.addProximityAlert(venueProximityListener);
      }
      piLocationManager.start();
    }
  }

  /**
   * Stops the application's location request service
   */
  @SuppressWarnings("unused")
  @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
  private void stop() {
    // Runs whether or not enable() was called, so the removals and stop() also happen when start()
    // registered nothing.
    if (locationListener != null) {
      piLocationManager.removeLocationListener(locationListener);
    }
    if (venueProximityListener != null) {
      piLocationManager.removeProximityAlert(venueProximityListener);
    }
    piLocationManager.stop();
  }

  public void enable() {
    enabled = true;
    // isAtLeast(STARTED) holds for STARTED and RESUMED, where ON_START has already passed, so
    // start() is called directly. In CREATED, the later ON_START event starts it instead.
    if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      start();
    }
  }

  /**
   * piLocationManager is filled in only by build(), so instances must come from Builder.build().
   */
  private LifecycleAwareLocationManager(@NonNull final Builder builder) {
    lifecycle = builder.lifecycle;
    piLocationManager = builder.piLocationManager;
    locationListener = builder.locationListener;
    venueProximityListener = builder.venueProximityListener;
  }
  // endregion
}
