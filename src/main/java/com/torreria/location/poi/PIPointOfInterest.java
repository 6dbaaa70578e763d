package com.torreria.location.poi;

import com.torreria.maps.PILocation;

/** A point of interest of a venue, at a location. */
public class PIPointOfInterest {

    public enum POIType {
        Beacon
    }

    public PILocation piLocation;
}
