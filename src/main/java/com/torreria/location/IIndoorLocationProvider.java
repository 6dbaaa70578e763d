package com.torreria.location;

import com.torreria.feeds.VenueEntity;
import com.torreria.maps.PILocation;
import com.torreria.net.requestor.PIError;

/** A location provider that works inside one venue, with a precision and its own hardware. */
public interface IIndoorLocationProvider extends PILocationProvider {
    void removeAllLocationListeners();

    boolean hasLocationListeners();

    boolean isLocationEnabled();

    PILocation getLastKnownLocation();

    boolean supportsPrecision();

    int getPrecision();

    void setPrecision(int precision);

    boolean meetsCriteria(PICriteria criteria);

    String getName();

    boolean isRequiredHardwareEnabled() throws PIError;

    void setVenue(VenueEntity venue);
}
