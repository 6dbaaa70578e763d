package com.torreria.android.piinternallibs.data.location;

import com.google.gson.annotations.SerializedName;

/** One geocoder result: the formatted address and its location. */
public class GoogleAddress {
    @SerializedName("formatted_address")
    public String formattedAddress;
    public Geometry geometry;

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
