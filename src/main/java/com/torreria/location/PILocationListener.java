package com.torreria.location;

import com.torreria.maps.PILocation;
import com.torreria.net.requestor.PIError;

/** Hears the locations a location manager or provider delivers, and its errors. */
public interface PILocationListener {
    void onLocationChanged(PILocation location);

    void onPILocationManagerError(PIError error);
}
