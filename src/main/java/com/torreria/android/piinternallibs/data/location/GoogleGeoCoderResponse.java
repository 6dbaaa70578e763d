/*
 * Gson model of a geocoder reply whose "results" array maps to addresses. getAddress returns the
 * first entry, or null when the list is missing or empty.
 */
package com.torreria.android.piinternallibs.data.location;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleGeoCoderResponse {
    @SerializedName("results")
    private List<GoogleAddress> addresses;

    public GoogleAddress getAddress(){
        GoogleAddress venueAddress = null;
        if (addresses != null && addresses.size() > 0) {
            venueAddress = addresses.get(0);
        }
        return venueAddress;
    }
}
