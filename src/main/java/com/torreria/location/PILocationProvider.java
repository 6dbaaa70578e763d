package com.torreria.location;

/** A source of locations that a PILocationManager starts and stops. */
public interface PILocationProvider {
    void addLocationListener(PILocationListener listener);

    void removeLocationListener(PILocationListener listener);

    /** @return false when the provider cannot deliver locations now */
    boolean enableLocation();

    void disableLocation();
}
